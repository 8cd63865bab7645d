/*
 * Shows a seller's shop as one scrolling list: vanities first, then user categories, both loaded
 * for the user_id read from the hosting UserShopActivity. onActivityCreated builds two backing
 * lists and their adapters, joins them in a MergeAdapter and wraps that in a scale-in animation
 * adapter. It then sends two POST requests whose success listeners each fill, sort and notify one
 * list. Requests are tagged with the fragment so onDestroyView can cancel any still pending. Taps
 * are routed by the tapped item's model type to the host activity, which onAttach requires to
 * implement both selection interfaces.
 */
package ked.ai.android.fragment.usershop;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.commonsware.cwac.merge.MergeAdapter;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.UserShopActivity;
import ked.ai.android.adapter.UserCategoryAdapter;
import ked.ai.android.adapter.UserVanitiesAdapter;
import ked.ai.android.model.usershop.UserCategoriesModel;
import ked.ai.android.model.usershop.UserShopContainer;
import ked.ai.android.model.usershop.UserVanitiesModel;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class UserCategoriesFragment extends ListFragment {

    private static final String TAG = UserCategoriesFragment.class.getSimpleName();
    /**
     * Set in onAttach from the host activity; onListItemClick calls cListener for category rows
     * and vListener for vanity rows.
     */
    OnUserCategoriesSelectedListener cListener;
    OnUserVanitiesSelectedListener vListener;

    /**
     * Assigned by each load method and used in onDestroyView to cancel requests tagged with this
     * fragment; it stays null until onActivityCreated starts a load.
     */
    private RequestQueue mRequestQueue;
    private ListView lv;
    /**
     * Holds the last message built by VolleyErrorHelper for a failed request; it is only shown as
     * a toast.
     */
    private String errorMsg;
    private String user_id;
    private TextView empty;
    private ProgressBar pb;

    /**
     * Both lists belong to this fragment and are handed to uca and uva; the success listeners
     * append to them in place, so the adapters see new rows once notifyDataSetChanged is called.
     */
    private ArrayList<UserCategoriesModel> arrUserCategory;
    private ArrayList<UserVanitiesModel> arrUserVanities;

    // The merge adapter groups the vanity and category adapters
    private MergeAdapter mAdapter;
    /**
     * uva is added to mAdapter before uca, so merged positions 0 to v-1 are vanities and the rest
     * are categories; with 3 vanities, position 3 is the first category.
     */
    private UserVanitiesAdapter uva;
    private UserCategoryAdapter uca;


    /**
     * Implemented by the host activity; receives the id and name of a tapped category row.
     */
    public interface OnUserCategoriesSelectedListener {
        public void onUserCategoriesSelected(String cat_id, String cat_name);
    }

    /**
     * Implemented by the host activity; receives the id and name of a tapped vanity row.
     */
    public interface OnUserVanitiesSelectedListener {
        public void onUserVanitiesSelected(String van_id, String van_name);
    }

    /**
     * The list view and adapter start unset and are created in onActivityCreated, once the
     * activity exists.
     */
    public UserCategoriesFragment() {
        lv = null;
        mAdapter = null;
    }

    /**
     * Keeps the progress bar and the android.R.id.empty text view that the request callbacks
     * toggle; the ListView itself is read later through getListView.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_categories, container, false);

        pb = (ProgressBar) rootView.findViewById(R.id.progress);
        empty = (TextView) rootView.findViewById(android.R.id.empty);

        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be UserShopActivity; user_id must be read before the load
        // methods build their URLs from it.
        user_id = ((UserShopActivity) getActivity()).getUser_id();

        mAdapter = new MergeAdapter();

        arrUserVanities = new ArrayList<>();
        uva = new UserVanitiesAdapter(arrUserVanities, getActivity());
        mAdapter.addAdapter(uva);

        arrUserCategory = new ArrayList<>();
        uca = new UserCategoryAdapter(arrUserCategory, getActivity());
        mAdapter.addAdapter(uca);
        // This adapter is replaced a few lines below by animAdapter, which wraps mAdapter, so the
        // list ends up showing mAdapter's rows through the animation.
        setListAdapter(mAdapter);

        lv = getListView();

        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(mAdapter);
        // The animation adapter needs the ListView to animate rows as they appear.
        animAdapter.setAbsListView(lv);
        setListAdapter(animAdapter);


        // Call the methods that start the requests
        loadUserCategory();
        // Both calls POST to the same shop URL and parse the whole response, but each listener
        // reads only its own section, so the two lists can fill in either order.
        loadUserList();

    }

    private void loadUserList() {
        // Initialize the request queue, this is the object
        // that your request will be handled with
        mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

        // Shows the spinner and hides the empty text; whichever success listener runs first hides
        // the spinner again.
        pb.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);

        String url = "http://shop-api.example/api/v2/shop/" + user_id;

        // Build the custom GsonRequest and pass it the URL, a reference to the class
        // used to parse the JSON response (for example) and the listeners
        GsonRequest<UserShopContainer> myReq = new GsonRequest<>(Request.Method.POST,
                url,
                UserShopContainer.class,
                vanitySuccessListener(),
                vanityErrorListener());

        // With caching off Volley fetches fresh data each time; the tag lets onDestroyView cancel
        // this request through cancelAll(this).
        myReq.setShouldCache(false);
        myReq.setTag(this);
        mRequestQueue.add(myReq);
    }

    private Response.Listener<UserShopContainer> vanitySuccessListener() {
        return new Response.Listener<UserShopContainer>() {
            @Override
            public void onResponse(UserShopContainer response) {
                try {
                    // Based on the class model structure you can now retrieve your JSON values
                    for (int i = 0; i < response.getResults().getVanities().size(); i++) {
                        // Count is compared as text, so only the exact string "0" is dropped:
                        // counts "3", "0" and "12" keep two vanities.
                        if (!response.getResults().getVanities().get(i).getCount().equals("0")) {
                            UserVanitiesModel uvm = new UserVanitiesModel();

                            uvm.setCount(response.getResults().getVanities().get(i).getCount());
                            uvm.setVanity_name(response.getResults().getVanities().get(i).getVanity_name());
                            uvm.setVanity_id(response.getResults().getVanities().get(i).getVanity_id());

                            arrUserVanities.add(uvm);
                        }
                    }

                    // Sort the vanity list with ascending order
                    Collections.sort(arrUserVanities, new Comparator<UserVanitiesModel>() {
                        @Override
                        public int compare(UserVanitiesModel v1, UserVanitiesModel v2) {
                            // String.compareTo orders by UTF-16 code units, so the sort is
                            // case-sensitive and "Zebra" sorts before "apple".
                            return v1.getVanity_name().compareTo(v2.getVanity_name());
                        }
                    });

                    // INVISIBLE keeps the bar's layout space, unlike the GONE used by the category
                    // and error listeners.
                    pb.setVisibility(View.INVISIBLE);
                    uva.notifyDataSetChanged();

                } catch (Exception e) {
                    // Any exception while reading the response, such as missing results or a null
                    // name during the sort, is printed and uva is not notified.
                    e.printStackTrace();
                }

            }
        };
    }

    private Response.ErrorListener vanityErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed vanity load hides the spinner and shows a toast but leaves the category
                // rows and the empty text as they are.
                pb.setVisibility(View.GONE);
                errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void loadUserCategory() {
        // Initialize the request queue, this is the object
        // that your request will be handled with
        mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

        pb.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);

        String url = "http://shop-api.example/api/v2/shop/" + user_id;

        // Build the custom GsonRequest and pass it the URL, a reference to the class
        // used to parse the JSON response (for example) and the listeners
        GsonRequest<UserShopContainer> myReq = new GsonRequest<>(Request.Method.POST,
                url,
                UserShopContainer.class,
                categorySuccessListener(),
                categoryErrorListener());

        myReq.setShouldCache(false);
        myReq.setTag(this);
        mRequestQueue.add(myReq);
    }

    private Response.Listener<UserShopContainer> categorySuccessListener() {
        return new Response.Listener<UserShopContainer>() {
            @Override
            public void onResponse(UserShopContainer response) {
                try {
                    // Based on the class model structure you can now retrieve your JSON values
                    for (int i = 0; i < response.getResults().getUser_categories().size(); i++) {
                        // Every category is kept, including those with a count of "0", unlike the
                        // vanity filter.
                        UserCategoriesModel ucm = new UserCategoriesModel();

                        ucm.setCategory_name(response.getResults().getUser_categories().get(i).getCategory_name());
                        ucm.setCount(response.getResults().getUser_categories().get(i).getCount());
                        ucm.setCategory_id(response.getResults().getUser_categories().get(i).getCategory_id());

                        arrUserCategory.add(ucm);
                    }

                    // Only the category count decides the empty text; vanities are not counted.
                    if (arrUserCategory.size() < 1) {
                        empty.setVisibility(View.VISIBLE);
                        empty.setText("Category is empty");
                    }

                    Collections.sort(arrUserCategory, new Comparator<UserCategoriesModel>() {
                        @Override
                        public int compare(UserCategoriesModel cat1, UserCategoriesModel cat2) {
                            // Same case-sensitive ordering as the vanity sort.
                            return cat1.getCategory_name().compareTo(cat2.getCategory_name());
                        }
                    });

                    pb.setVisibility(View.GONE);
                    uca.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    private Response.ErrorListener categoryErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text goes into the empty view, and a toast carries the message from
                // VolleyErrorHelper.
                empty.setVisibility(View.VISIBLE);
                empty.setText("An Error Has Occurred");

                errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged with this fragment so no listener touches views that are
        // being torn down.
        mRequestQueue.cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Both casts must succeed: a host that implements only one of the interfaces fails
            // here with a ClassCastException.
            cListener = (OnUserCategoriesSelectedListener) activity;
            vListener = (OnUserVanitiesSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "Must implement Vanity/Category Listener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // l.getAdapter() is the animation adapter over mAdapter, so getItem returns the model from
        // whichever piece owns the position; the simple class name picks the listener, and any
        // other type is ignored.
        String itemClassName = l.getAdapter().getItem(position).getClass().getSimpleName();

        if (itemClassName.equals("UserVanitiesModel")) {
            UserVanitiesModel vanityModel = (UserVanitiesModel) l.getAdapter().getItem(position);
            String vanity_id = vanityModel.getVanity_id();
            String vanity_name = vanityModel.getVanity_name();

            vListener.onUserVanitiesSelected(vanity_id, vanity_name);

        } else if (itemClassName.equals("UserCategoriesModel")) {
            UserCategoriesModel categoryModel = (UserCategoriesModel) l.getAdapter().getItem(position);
            String category_id = categoryModel.getCategory_id();
            String category_name = categoryModel.getCategory_name();

            cListener.onUserCategoriesSelected(category_id, category_name);
        }
    }

}
