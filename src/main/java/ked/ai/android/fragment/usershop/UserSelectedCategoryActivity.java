/*
 * Lists the items of one user's shop that belong to a single category, in either a list or a grid
 * backed by one shared list. onCreate reads category_id, user_id and category_name from the
 * launching intent, binds both views to adapters over arrUserItem and requests the whole shop. The
 * success listener keeps only items whose category id matches and notifies both adapters. The
 * options menu toggles between the two views through a ViewSwitcher, and IS_GRID decides which
 * toggle action is shown. A failure reveals a refresh button that reissues the same request, and
 * tapping an item opens ItemDetailActivity.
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
import ked.ai.android.adapter.UserItemsAdapter;
import ked.ai.android.adapter.UserItemsGridAdapter;
import ked.ai.android.model.itemdetails.ThumbnailModel;
import ked.ai.android.model.usershop.UserItemsModel;
import ked.ai.android.model.usershop.UserShopContainer;
import ked.ai.android.model.usershop.UserShopModel;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;
import ked.ai.android.utils.VolleyErrorHelper;

public class UserSelectedCategoryActivity extends FragmentActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Shared by uia and uiga, so one fill followed by two notify calls updates the list and the
     * grid together.
     */
    private ArrayList<UserItemsModel> arrUserItem;
    private ViewSwitcher viewSwitcher;
    private Animation slide_in_left, slide_out_right;
    private UserItemsAdapter uia;
    private UserItemsGridAdapter uiga;
    private SessionManager session;
    private TextView empty;
    private Button btnRefresh;
    private ProgressBar pb;
    private String errorMsg, category_id, user_id;
    /**
     * True while the grid is on screen; onCreateOptionsMenu reads it on every rebuild so that only
     * the action switching away from the current view is offered.
     */
    private boolean IS_GRID = false;
    private MenuItem action_list;
    private MenuItem action_grid;

    public UserSelectedCategoryActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_items_grid);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.listView);
        GridView gridView = (GridView) findViewById(R.id.gridView2);

        btnRefresh = (Button) findViewById(R.id.refreshView);
        // Kept hidden until a request fails; the error listener shows it and attaches the retry
        // handler.
        btnRefresh.setVisibility(View.GONE);

        empty = (TextView) findViewById(android.R.id.empty);

        pb = (ProgressBar) findViewById(R.id.loading);
        // The progress bar is drawn with six animated sections; both listeners hide it once the
        // request ends.
        pb.setIndeterminateDrawable(
                new SmoothProgressDrawable.Builder(this)
                        .sectionsCount(6)
                        .interpolator(new AccelerateInterpolator())
                        .build()
        );

        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

        // Load the ListView and GridView Animations

        slide_in_left = AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.slide_out_right);
        // Switching views slides the incoming one in from the left and the outgoing one out to the
        // right.
        viewSwitcher.setInAnimation(slide_in_left);
        viewSwitcher.setOutAnimation(slide_out_right);
        session = new SessionManager(this);

        Intent i = getIntent();
        // category_id filters the response, user_id builds the request URL and is the fallback id
        // for the detail screen, and category_name becomes the title.
        category_id = i.getStringExtra("category_id");
        user_id = i.getStringExtra("user_id");
        String category_name = i.getStringExtra("category_name");
        String shop_name = i.getStringExtra("shop_name");
        setTitle(category_name);

        arrUserItem = new ArrayList<>();
        uia = new UserItemsAdapter(arrUserItem, this);
        uiga = new UserItemsGridAdapter(arrUserItem, this);
        listView.setAdapter(uia);
        gridView.setAdapter(uiga);

        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(uia);
        animAdapter.setAbsListView(listView);
        // The list shows the scale-in wrapper around uia while the grid uses uiga directly; both
        // still read arrUserItem.
        listView.setAdapter(animAdapter);

        gridView.setOnItemClickListener(this);
        // One click handler serves both views; it looks the item up through the clicked view's own
        // adapter, so it works whichever view is shown.
        listView.setOnItemClickListener(this);

        loadUserSelectedCategory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.switch_view, menu);
        action_grid = menu.findItem(R.id.switch_to_grid);
        action_list = menu.findItem(R.id.switch_to_list);
        // Exactly one switch action is visible; for example, after switching to the grid IS_GRID
        // is true, so only the switch-to-list action appears.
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
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.switch_to_grid:
                // The switcher holds two children, so showNext and showPrevious toggle between
                // them; invalidateOptionsMenu makes the system call onCreateOptionsMenu again to
                // swap the visible action.
                viewSwitcher.showNext();
                IS_GRID = true;
                invalidateOptionsMenu();
                return true;
            case R.id.switch_to_list:
                viewSwitcher.showPrevious();
                IS_GRID = false;
                invalidateOptionsMenu();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }


    private void loadUserSelectedCategory() {

        // The app's one queue serves every call, retries included, and caching is off, so a retry
        // always goes back to the server.
        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(this);

        String url = "http://api.example/api/v2/shop/" + user_id;

        GsonRequest<UserShopContainer> myReq = new GsonRequest<>(Request.Method.POST, url,
                UserShopContainer.class, createMyReqSuccessListener(), createMyReqErrorListener());
        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
    }

    private Response.Listener<UserShopContainer> createMyReqSuccessListener() {
        return new Response.Listener<UserShopContainer>() {

            @Override
            public void onResponse(UserShopContainer response) {

                // One try block covers the loop and the UI updates: an exception on any item stops
                // the loop and keeps the items already added. It also skips hiding the progress
                // bar and notifying the adapters, and only prints the stack trace.
                try {

                    // The whole shop is fetched and filtered here; for example, items with
                    // category ids "3", "5" and "3" and a category_id of "3" add the first and
                    // third items.
                    for (int i = 0; i < response.getResults().getUser_items().size(); i++) {


                        if (category_id.equals(response.getResults().getUser_items().get(i).getCategory_id())) {

                            UserItemsModel uim = new UserItemsModel();

                            uim.setItem_name(response.getResults().getUser_items().get(i).getItem_name());
                            uim.setItem_price(response.getResults().getUser_items().get(i).getItem_price());
                            uim.setCategory_name(
                                    response.getResults().getUser_items().get(i).getCategory_name());

                            uim.setItem_id(response.getResults().getUser_items().get(i).getItem_id());

                            // Every added model points at the same shop results object, which
                            // carries the owner's user id.
                            UserShopModel usm = response.getResults();
                            usm.setUser_id(response.getResults().getUser_id());
                            uim.setResults(usm);

                            ThumbnailModel tm = new ThumbnailModel();
                            if (response.getResults().getUser_items().get(i).getItem_thumbnail() != null)
                                tm.setImage100(response.getResults().getUser_items().get(i).getItem_thumbnail().getImage100());
                            uim.setItem_thumbnail(tm);

                            arrUserItem.add(uim);
                        }

                    }

                    // The adapters are notified only after every matching item is added, so both
                    // views refresh once.
                    pb.setVisibility(View.GONE);
                    uia.notifyDataSetChanged();
                    uiga.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A retry listener is attached on each failure, replacing the previous one.
                // Clicking hides the button, shows the progress bar and calls
                // loadUserSelectedCategory again, which appends to arrUserItem.
                btnRefresh.setVisibility(View.VISIBLE);
                empty.setText("An Error Has Occurred");
                pb.setVisibility(View.GONE);
                errorMsg = VolleyErrorHelper.getMessage(error, getApplicationContext());
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT)
                        .show();

                btnRefresh.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        btnRefresh.setVisibility(View.GONE);
                        pb.setVisibility(View.VISIBLE);
                        loadUserSelectedCategory();
                    }
                });
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent i = new Intent(getApplicationContext(),
                ItemDetailActivity.class);

        // The position is resolved against the clicked view's adapter, which is the wrapper for
        // the list and uiga for the grid; the cast requires a UserItemsModel.
        UserItemsModel userItemsModel = (UserItemsModel) parent.getAdapter().getItem(position);
        String item_id = userItemsModel.getItem_id();

        // This local variable shadows the field. It holds the signed-in viewer's id from the
        // session when logged in, otherwise the shop owner's id from the intent, and it is passed
        // on with item_id.
        String user_id;
        if (session.isLoggedIn())
            user_id = session.getUserDetails().get("user_id");
        else
            user_id = this.user_id;

        i.putExtra("user_id", user_id);
        i.putExtra("item_id", item_id);
        startActivity(i);
    }
}
