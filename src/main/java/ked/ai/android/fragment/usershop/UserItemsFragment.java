/*
 * Shows a seller's items as a card list or a grid, switched from the options menu, using one POST
 * request for the user_id given by the hosting UserShopActivity. onCreateView builds both views, a
 * header holding the shop canvas and a smooth progress drawable; onActivityCreated shares one item
 * list between a list adapter and a grid adapter, then starts the load. The success listener fills
 * that list, titles the action bar, loads the canvas and notifies both adapters; the error
 * listener shows a refresh button that repeats the request. Taps on either view send the owner id
 * and item id to the host.
 */
package ked.ai.android.fragment.usershop;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.UserShopActivity;
import ked.ai.android.adapter.UserItemsAdapter;
import ked.ai.android.adapter.UserItemsGridAdapter;
import ked.ai.android.model.itemdetails.ThumbnailModel;
import ked.ai.android.model.usershop.UserItemsModel;
import ked.ai.android.model.usershop.UserShopContainer;
import ked.ai.android.model.usershop.UserShopModel;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class UserItemsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set by loadUserItem and used by onDestroyView to cancel this fragment's tagged requests.
     */
    private RequestQueue mRequestQueue;
    /**
     * Host activity, cast in onAttach; onItemClick reports each tapped item to it.
     */
    OnUserItemSelectedListener mListener;

    private String user_id;
    private UserItemsAdapter uia;
    private UserItemsGridAdapter uiga;
    /**
     * A single list shared by uia and uiga, so both views show the same items and both adapters
     * must be notified after it changes.
     */
    private ArrayList<UserItemsModel> arrUserItem;

    private ListView listView;
    private GridView gridView;
    private ViewSwitcher viewSwitcher;
    private Animation slide_in_left;
    private Animation slide_out_right;
    /**
     * Read from the activity in onActivityCreated; the success listener puts the owner's name and
     * the shop name here.
     */
    private ActionBar actionBar;

    private ImageView ivCanvas;
    private View mHeader;

    private ProgressBar pb;
    private TextView empty;
    private Button btnRefresh;
    private String errorMsg;

    /**
     * False means list mode; it starts false, so the menu first offers switch_to_grid.
     */
    private boolean IS_GRID = false;

    // The ImageLoader variable required for Universal Image Loader
    private ImageLoader imageLoader;

    /**
     * Failed loads show R.drawable.error; RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4,
     * so a 1000 by 1000 canvas takes about 2 MB rather than 4 MB. Images fade in over 400 ms, are
     * cached in memory and on disk, and are scaled down to the target view's size.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.error)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(400))
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY).build();

    /**
     * Found in onCreateOptionsMenu; only one of the two is visible at a time.
     */
    private MenuItem action_grid;
    private MenuItem action_list;


    /**
     * Receives the shop owner's id and the tapped item's id.
     */
    public interface OnUserItemSelectedListener {
        public void onUserItemSelected(String user_id, String item_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both views inside a ViewSwitcher; the two slide animations play
        // whenever the switcher changes child.
        View rootView = inflater.inflate(R.layout.fragment_user_items_grid, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);
        gridView = (GridView) rootView.findViewById(R.id.gridView2);
        viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);

        // Load both of the animation resources
        slide_in_left = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        viewSwitcher.setInAnimation(slide_in_left);
        viewSwitcher.setOutAnimation(slide_out_right);

        empty = (TextView) rootView.findViewById(android.R.id.empty);
        btnRefresh = (Button) rootView.findViewById(R.id.refreshView);
        // The refresh button stays hidden until a request fails; the error listener then shows it
        // and wires its click to a retry.
        btnRefresh.setVisibility(View.GONE);

        // Use a smooth progress drawable for the loading indicator
        pb = (ProgressBar) rootView.findViewById(R.id.loading);
        // Six sections with an accelerating interpolator replace the bar's default indeterminate
        // drawable.
        pb.setIndeterminateDrawable(
                new SmoothProgressDrawable.Builder(getActivity())
                        .sectionsCount(6)
                        .interpolator(new AccelerateInterpolator())
                        .build());

        // Inflate the header for items page, this header is containing the canvas
        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header_user_items, null);
        // The header is added only to the ListView, so the canvas appears in list mode and not in
        // the grid.
        ivCanvas = (ImageView) mHeader.findViewById(R.id.imgCanvas);

        // Universal Image Loader requires ImageLoader.init with a configuration before
        // displayImage can be used.
        imageLoader = ImageLoader.getInstance();

        // Enables the options menu for this fragment
        setHasOptionsMenu(true);

        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the host to be UserShopActivity and reads the user_id used in the request URL.
        user_id = ((UserShopActivity) getActivity()).getUser_id();

        // Initialize the arraylist and its adapter
        arrUserItem = new ArrayList<>();
        uia = new UserItemsAdapter(arrUserItem, getActivity());
        // Both adapters wrap the same arrUserItem instance.
        uiga = new UserItemsGridAdapter(arrUserItem, getActivity());

        // For the listview header, must declare before setAdapter
        listView.addHeaderView(mHeader, null, false);
        gridView.setAdapter(uiga); // This adapter for GridView (grid layout)
        // With a header the ListView wraps its adapter, so position 0 is the header and items
        // start at 1; the header was added as not selectable, so taps on it are not reported as
        // item clicks.
        listView.setAdapter(uia); // This adapter for ListView (card/list layout)

        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(uia);
        animAdapter.setAbsListView(listView);
        // The scale-in wrapper becomes the ListView's adapter, with the header wrapper on top of
        // it.
        listView.setAdapter(animAdapter);

        actionBar = getActivity().getActionBar();

        // Notify the listener when any of gridview's / listview's item is clicked
        gridView.setOnItemClickListener(this);
        // Clicks from both views go to onItemClick in this fragment.
        listView.setOnItemClickListener(this);

        // The load starts only after both adapters are attached, so the first notifyDataSetChanged
        // reaches both views.
        loadUserItem();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // invalidateOptionsMenu in onOptionsItemSelected makes this run again, so IS_GRID decides
        // which single toggle is shown: only switch_to_grid in list mode, only switch_to_list in
        // grid mode.
        inflater.inflate(R.menu.switch_view, menu);

        action_grid = menu.findItem(R.id.switch_to_grid);
        action_list = menu.findItem(R.id.switch_to_list);

        // This is to hide/show action bar button depending of the current display view
        if (IS_GRID) {
            action_grid.setVisible(false);
            action_list.setVisible(true);
        } else {
            action_grid.setVisible(true);
            action_list.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.switch_to_grid:
                // showNext moves to the other child and showPrevious back; because the menu shows
                // only the option for the view not on screen, IS_GRID stays in step with the
                // displayed child.
                viewSwitcher.showNext();
                IS_GRID = true;

                // To set action bar button upon tapped
                getActivity().invalidateOptionsMenu();

                break;

            case R.id.switch_to_list:
                viewSwitcher.showPrevious();
                IS_GRID = false;

                // To set action bar button upon tapped
                getActivity().invalidateOptionsMenu();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is the ListView or the GridView; for the list, getAdapter returns the header
        // wrapper, whose getItem skips the header, so position 1 gives the first item.
        UserItemsModel uim = (UserItemsModel) parent.getAdapter().getItem(position);

        String item_id = uim.getItem_id();
        // The owner id comes from the shared results object that the success listener attaches to
        // each item.
        String user_id = uim.getResults().getUser_id();

        mListener.onUserItemSelected(user_id, item_id);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending shop request, tagged with this fragment, before the views go away.
        mRequestQueue.cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host lacking the interface fails here with a ClassCastException naming the
            // activity.
            mListener = (OnUserItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "Must implement OnUserItemSelectedListener");
        }
    }

    private void loadUserItem() {
        // Initialize the request queue, this is the object
        // that your request will be handled with
        mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

        // Clears any earlier error text, as when the refresh button retries.
        empty.setVisibility(View.GONE);

        // To get the json data from back-end
        String url = "http://shop-api.example/api/v2/shop/" + user_id;

        // Build the custom GsonRequest and pass it the URL, a reference to the class
        // used to parse the JSON response (for example) and the listeners
        GsonRequest<UserShopContainer> myReq = new GsonRequest<>(Request.Method.POST,
                url,
                UserShopContainer.class,
                createMyReqSuccessListener(),
                createMyReqErrorListener());

        // Do not cache the response
        myReq.setShouldCache(false);
        // The tag ties the request to this fragment for cancelAll in onDestroyView.
        myReq.setTag(this);
        mRequestQueue.add(myReq);
    }

    private Response.Listener<UserShopContainer> createMyReqSuccessListener() {
        return new Response.Listener<UserShopContainer>() {
            @Override
            public void onResponse(UserShopContainer response) {
                try {

                    // Based on the class model structure you can now retrieve your JSON values
                    for (int i = 0; i < response.getResults().getUser_items().size(); i++) {
                        UserItemsModel uim = new UserItemsModel();

                        uim.setItem_name(response.getResults().getUser_items().get(i).getItem_name());
                        uim.setItem_price(response.getResults().getUser_items().get(i).getItem_price());
                        uim.setCategory_name(response.getResults().getUser_items().get(i).getCategory_name());
                        uim.setItem_id(response.getResults().getUser_items().get(i).getItem_id());

                        // Every item gets the same results object, so onItemClick can read the
                        // owner's user_id from any item.
                        UserShopModel usm = response.getResults();
                        usm.setUser_id(response.getResults().getUser_id());
                        uim.setResults(usm);

                        ThumbnailModel tm = new ThumbnailModel();
                        // A missing thumbnail still yields an empty ThumbnailModel, so each item
                        // carries a thumbnail object, with image100 left unset in that case.
                        if (response.getResults().getUser_items().get(i).getItem_thumbnail() != null)
                            tm.setImage100(response.getResults().getUser_items().get(i).getItem_thumbnail().getImage100());
                        uim.setItem_thumbnail(tm);

                        arrUserItem.add(uim);
                    }

                    actionBar.setTitle(response.getResults().getName());
                    actionBar.setSubtitle(response.getResults().getShop_name());

                    // Get the canvas link from json and display it to imageview
                    String canvas_url = response.getResults().getShop_canvas();
                    // The canvas loads asynchronously into the list header using the display
                    // options above.
                    imageLoader.displayImage(canvas_url, ivCanvas, options);

                    // With no items the empty text says so; otherwise it stays hidden, as
                    // loadUserItem left it.
                    if (arrUserItem.size() < 1) {
                        // Must set the header visibility to visible in case none of the item is on-sale
                        mHeader.setVisibility(View.VISIBLE);

                        empty.setVisibility(View.VISIBLE);
                        empty.setText("User have no item");
                    }

                    pb.setVisibility(View.GONE);
                    // Both adapters are notified because they share arrUserItem.
                    uia.notifyDataSetChanged();
                    uiga.notifyDataSetChanged();

                } catch (Exception e) {
                    // A malformed response, such as one without results, is printed and neither
                    // adapter is notified.
                    e.printStackTrace();
                }

            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load shows the error text, a refresh button and a toast, and hides the
                // progress bar.
                btnRefresh.setVisibility(View.VISIBLE);
                empty.setVisibility(View.VISIBLE);
                empty.setText("An Error Has Occurred");
                pb.setVisibility(View.GONE);

                errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

                // Retry the request when the refresh button is tapped
                btnRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnRefresh.setVisibility(View.INVISIBLE);
                        pb.setVisibility(View.VISIBLE);
                        // Retrying hides the button, shows the progress bar and sends a fresh
                        // request through the same listeners.
                        loadUserItem();
                    }
                });
            }
        };
    }
}
