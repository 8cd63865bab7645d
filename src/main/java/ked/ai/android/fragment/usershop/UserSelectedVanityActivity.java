/*
 * Shows the items of one vanity, chosen by the vanity_id and vanity_name intent extras, as either
 * a list or a grid. onCreate wires both views to two adapters over one shared arrCustomList and
 * then calls loadVanityId, which queues an uncached Volley GET. On success the matching items are
 * appended and both adapters are notified; on failure a refresh button appears that repeats the
 * load. The menu flips a ViewSwitcher between the views, tracked by IS_GRID, and tapping an item
 * opens ItemDetailActivity.
 */
package ked.ai.android.fragment.usershop;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.ItemDetailActivity;
import ked.ai.android.adapter.UserListAdapter;
import ked.ai.android.adapter.UserListGridAdapter;
import ked.ai.android.model.list.CustomLisItemContainer;
import ked.ai.android.model.usershop.VanityItemsDetailImagesModel;
import ked.ai.android.model.usershop.VanityItemsDetailModel;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;
import ked.ai.android.utils.VolleyErrorHelper;

public class UserSelectedVanityActivity extends FragmentActivity implements
        AdapterView.OnItemClickListener {
    private static final String TAG = UserSelectedVanityActivity.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private ProgressBar pb;
    private TextView empty;
    private UserListAdapter ula;
    private Animation slide_in_left, slide_out_right;
    private ViewSwitcher viewSwitcher;
    /**
     * Backing data for both ula and ulga, so appending here and notifying both adapters updates
     * list and grid together.
     */
    private ArrayList<VanityItemsDetailModel> arrCustomList;
    private String vanity_id, vanity_name, errorMsg;
    private SessionManager session;
    private MenuItem action_grid, action_list;
    private UserListGridAdapter ulga;
    private Button btnRefresh;
    private ActionBar actionBar;
    /**
     * True while the ViewSwitcher shows the grid (its next child), false while it shows the list;
     * onCreateOptionsMenu reads it to pick which switch action to offer.
     */
    private boolean IS_GRID = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_items_grid);
        session = new SessionManager(this);
        actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        final ListView listView = (ListView) findViewById(R.id.listView);
        final GridView gridView = (GridView) findViewById(R.id.gridView2);
        btnRefresh = (Button) findViewById(R.id.refreshView);
        btnRefresh.setVisibility(View.GONE);
        empty = (TextView) findViewById(android.R.id.empty);
        pb = (ProgressBar) findViewById(R.id.loading);
        // Swaps the spinner's indeterminate drawable for a six-section smooth progress bar with an
        // accelerating interpolator.
        pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(this)
                .sectionsCount(6).interpolator(new AccelerateInterpolator())
                .build());
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        slide_in_left = AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.slide_out_right);
        // Both switch directions use this pair: the incoming view slides in from the left and the
        // outgoing one slides out to the right.
        viewSwitcher.setInAnimation(slide_in_left);
        viewSwitcher.setOutAnimation(slide_out_right);
        Intent i = getIntent();
        vanity_id = i.getStringExtra("vanity_id");
        vanity_name = i.getStringExtra("vanity_name");
        this.setTitle(vanity_name);
        // The list must exist before the adapters are built and before loadVanityId runs, because
        // the response listener appends into it.
        arrCustomList = new ArrayList<VanityItemsDetailModel>();
        ula = new UserListAdapter(arrCustomList, this);
        ulga = new UserListGridAdapter(arrCustomList, this);
        listView.setAdapter(ula);
        gridView.setAdapter(ulga);
        // The list view ends up showing this ScaleInAnimationAdapter wrapped around ula, in place
        // of the adapter set above; setAbsListView tells the wrapper which view's rows to animate.
        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(ula);
        animAdapter.setAbsListView(listView);
        listView.setAdapter(animAdapter);
        gridView.setOnItemClickListener(this);
        listView.setOnItemClickListener(this);
        loadVanityId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the action that leads to the other view is visible: the grid switch in list mode,
        // the list switch in grid mode.
        getMenuInflater().inflate(R.menu.switch_view, menu);
        action_grid = menu.findItem(R.id.switch_to_grid);
        action_list = menu.findItem(R.id.switch_to_list);
        if (IS_GRID) {
            action_grid.setVisible(false);
            action_list.setVisible(true);
        } else {
            action_grid.setVisible(true);
            action_list.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.switch_to_grid:
                // showNext moves from the list to the grid; invalidateOptionsMenu makes the system
                // call onCreateOptionsMenu again, so the visible action follows the new IS_GRID.
                viewSwitcher.showNext();
                IS_GRID = true;
                UserSelectedVanityActivity.this.invalidateOptionsMenu();
                break;
            case R.id.switch_to_list:
                viewSwitcher.showPrevious();
                IS_GRID = false;
                UserSelectedVanityActivity.this.invalidateOptionsMenu();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void loadVanityId() {
        // Uses the queue handed out by MarketplaceApplication; the URL ends with the vanity_id
        // from the intent.
        mRequestQueue = MarketplaceApplication.getRequestQueue(this);
        String url = "http://shop.example/api/v2/user/vanity/" + vanity_id;
        GsonRequest<CustomLisItemContainer> myReq = new GsonRequest<>(
                Request.Method.GET, url, CustomLisItemContainer.class,
                vanityIdSuccessListener(), vanityIdErrorListener());
        // Volley neither reads nor stores a cached copy, so every load, retries included, goes to
        // the network.
        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
    }

    /**
     * Volley delivers this callback on the main thread, so it can update views directly.
     */
    private Response.Listener<CustomLisItemContainer> vanityIdSuccessListener() {

        return new Response.Listener<CustomLisItemContainer>() {
            @Override
            public void onResponse(CustomLisItemContainer response) {
                try {
                    // Any exception in this block, such as a null results object, vanity_items
                    // array or vanity id, is caught below and shown as an error text rather than
                    // crashing.
                    int vanity_length = response.getResults().getVanity_items().length;
                    int item_size = response.getResults().getItems().getResults().size();
                    String[] arrVanity = response.getResults().getVanity_items();
                    VanityItemsDetailModel vidm;
                    // keep only the items whose id is listed in the vanity
                    for (int j = 0; j < vanity_length; j++) {
                        // Each vanity id, taken in order, is compared with every item, so entries
                        // follow vanity order: with vanity ids 7 then 3 and items 3, 5, 7, the
                        // list becomes item 7 then item 3. A vanity id listed twice adds its item
                        // twice.
                        for (int i = 0; i < item_size; i++) {
                            if (arrVanity[j].equals(response.getResults().getItems().getResults().get(i).getItem_id())) {
                                vidm = new VanityItemsDetailModel();
                                vidm.setName(response.getResults().getItems().getResults().get(i).getName());
                                vidm.setPrice(response.getResults().getItems().getResults().get(i).getPrice());
                                vidm.setCategory(response.getResults().getItems().getResults().get(i).getCategory());
                                vidm.setItem_id(response.getResults().getItems().getResults().get(i).getItem_id());
                                ArrayList<VanityItemsDetailImagesModel> vidim = response.getResults().getItems().getResults().get(i).getImages();
                                // an item without photos gets one blank image, which the adapters show as no picture
                                if (vidim.isEmpty()) vidim.add(new VanityItemsDetailImagesModel());
                                vidim.get(0).setFilename(response.getResults().getItems().getResults().get(i).getImages().get(0).getFilename());
                                vidm.setImages(vidim);
                                arrCustomList.add(vidm);
                            }
                        }
                    }
                    // With no matches the views simply stay empty.
                    pb.setVisibility(View.GONE);
                    ula.notifyDataSetChanged();
                    ulga.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    pb.setVisibility(View.GONE);
                    empty.setText("An Error Has Occurred");
                    ula.notifyDataSetChanged();
                    ulga.notifyDataSetChanged();
                }
            }
        };
    }

    private Response.ErrorListener vanityIdErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the error text and a toast worded by VolleyErrorHelper, hides the spinner
                // and arms the refresh button.
                btnRefresh.setVisibility(View.VISIBLE);
                empty.setText("An Error Has Occurred");
                pb.setVisibility(View.GONE);
                errorMsg = VolleyErrorHelper.getMessage(error,
                        getApplicationContext());
                Toast.makeText(getApplicationContext(), errorMsg,
                        Toast.LENGTH_SHORT).show();
                // A new listener replaces the previous one on each failure; a tap hides the
                // button, shows the spinner and reissues the request, whose outcome takes the
                // success or error path again.
                btnRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btnRefresh.setVisibility(View.GONE);
                        pb.setVisibility(View.VISIBLE);
                        loadVanityId();
                    }
                });
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position is looked up in the adapter of whichever view fired; the cast requires that
        // adapter to return VanityItemsDetailModel items.
        Intent i = new Intent(getApplicationContext(), ItemDetailActivity.class);
        VanityItemsDetailModel vanityItemsDetailModel = (VanityItemsDetailModel) parent
                .getAdapter().getItem(position);
        String item_id = vanityItemsDetailModel.getItem_id();
        String user_id;
        // A logged-in user sends the stored user_id; anyone else sends the fixed id below.
        if (session.isLoggedIn()) {
            user_id = session.getUserDetails().get("user_id");
        } else
            user_id = "1337";

        i.putExtra("user_id", user_id);
        i.putExtra("item_id", item_id);
        startActivity(i);
    }
}
