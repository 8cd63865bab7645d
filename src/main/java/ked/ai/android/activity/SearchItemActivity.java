/*
 * Shows search results as an animated list that loads further pages as the user scrolls to the
 * end. A search intent resets the list and requests page 1. Each response appends rows to the
 * shared list and refreshes the adapter. The scroll callbacks record the visible range and scroll
 * state, and isScrollCompleted asks for the next page only after the previous one has added rows.
 * A loading footer sits under the list and is removed once a page brings nothing new.
 */
package ked.ai.android.activity;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.ArrayList;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.adapter.SearchItemAdapter;
import ked.ai.android.model.itemdetails.ThumbnailModel;
import ked.ai.android.model.search.SearchItemContainer;
import ked.ai.android.model.search.SearchItemModel;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class SearchItemActivity extends ListActivity implements AbsListView.OnScrollListener {

    private ListView lv;
    private ArrayList<SearchItemModel> arrSearchItem;
    private SearchItemAdapter sia;
    private int currentPage;
    /**
     * List count recorded when the previous page was requested; if it is unchanged at the next
     * request, the footer is removed.
     */
    private int lastKnownItemCount;
    private int currentScrollState;
    private int currentItemCount;
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    // rows in the list when the last page was asked for
    private int rowsAtLastPage;
    private String query;
    private ProgressBar pb;
    private TextView tvTotal;
    private View mFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_item);
        pb = (ProgressBar) findViewById(R.id.progress);
        tvTotal = (TextView) findViewById(R.id.search_total);
        tvTotal.setTextColor(getResources().getColor(R.color.clouds));
        mFooter = getLayoutInflater().inflate(R.layout.footer_loading, null);

        // Use the ListActivity's action bar for top navigation
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The footer is added while no adapter is set, since older ListView versions only accept
        // footers before an adapter is attached.
        setListAdapter(null);
        // Add loading bar before the list view is animated
        getListView().addFooterView(mFooter, null, false);
        arrSearchItem = new ArrayList<>();
        sia = new SearchItemAdapter(this, arrSearchItem);
        lv = getListView();
        // The plain adapter is set briefly and then replaced by the animation wrapper below, which
        // wraps the same adapter and list.
        setListAdapter(sia);
        lv.setOnScrollListener(this);

        // ListViewAnimations scale-in adapter
        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(sia);
        animAdapter.setAbsListView(lv);
        setListAdapter(animAdapter);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        // setIntent first, so later calls to getIntent see the new search rather than the one that
        // started the activity.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            setTitle("Results for \"" + query + "\"");
            // A new query clears the old rows and resets rowsAtLastPage, so paging starts over
            // from page 1.
            arrSearchItem.clear();
            sia.notifyDataSetChanged();
            rowsAtLastPage = 0;
            pb.setVisibility(View.VISIBLE);
            loadItemSearchResult(query, 1);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The item is read through the list's adapter, so the position is counted over the adapter
        // the list actually uses.
        SearchItemModel searchItemModel = (SearchItemModel) l.getAdapter().getItem(position);
        String item_id = searchItemModel.getItem_id();
        String user_id = searchItemModel.getUser_id();

        // Open the selected item's details
        Intent i = new Intent(getApplicationContext(), ItemDetailActivity.class);
        i.putExtra("user_id", user_id);
        i.putExtra("item_id", item_id);
        startActivity(i);
    }

    private void loadItemSearchResult(String query, int page) {
        RequestQueue requestQueue = MarketplaceApplication.getRequestQueue(this);

        // If the list count has not grown since the last request, the previous page added nothing,
        // so the loading footer is removed.
        if (page > 1) {
            if (lastKnownItemCount == currentItemCount) {
                getListView().removeFooterView(mFooter);
            }
        }

        lastKnownItemCount = currentItemCount;
        currentPage = page;
        // Uri.encode escapes spaces and reserved characters so the query survives as one URL
        // parameter.
        String q = "?q=" + Uri.encode(query);
        String params = "&page=" + currentPage;

        final String url = "http://ked.ai/api/v2/search" + q + params;

        GsonRequest<SearchItemContainer> myReq = new GsonRequest<>(
                Request.Method.GET,
                url,
                SearchItemContainer.class,
                searchSuccessListener(),
                searchErrorListener());

        myReq.setShouldCache(false);
        requestQueue.add(myReq);
    }

    private Response.Listener<SearchItemContainer> searchSuccessListener() {
        return new Response.Listener<SearchItemContainer>() {
            @Override
            public void onResponse(SearchItemContainer response) {
                try {
                    tvTotal.setVisibility(View.VISIBLE);
                    tvTotal.setText("Showing " + response.getTotal() + " Results");
                    // An empty page means there are no more results, so the footer is removed at
                    // once.
                    if (response.getResults().size() < 1) {
                        getListView().removeFooterView(mFooter);
                    }

                    for (int i = 0; i < response.getResults().size(); i++) {
                        SearchItemModel sim = new SearchItemModel();
                        sim.setName(response.getResults().get(i).getName());
                        sim.setCategory(response.getResults().get(i).getCategory());
                        sim.setPrice(response.getResults().get(i).getPrice());
                        sim.setItem_id(response.getResults().get(i).getItem_id());
                        sim.setUser_id(response.getResults().get(i).getUser_id());
                        // The thumbnail object from the response is reused directly in the new
                        // row.
                        ThumbnailModel tm = response.getResults().get(i).getThumbnail();
                        tm.setImage100(response.getResults().get(i).getThumbnail().getImage100());
                        sim.setThumbnail(tm);
                        arrSearchItem.add(sim);
                    }
                    pb.setVisibility(View.GONE);
                    sia.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener searchErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.getMessage(error, getApplicationContext());
                pb.setVisibility(View.GONE);
                tvTotal.setVisibility(View.VISIBLE);
                // Any request failure shows this "No Item Found" text with the query, whatever the
                // cause.
                tvTotal.setText("No Item Found\n\"" + query + "\"");
            }
        };
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
        // The spinner is hidden on every scroll callback, so it does not stay over rows that are
        // already shown.
        pb.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        currentScrollState = scrollState;
        // getCount includes the footer row, so an item count of 11 means 10 results plus the
        // footer.
        currentItemCount = listView.getCount();
        isScrollCompleted();
    }

    private void isScrollCompleted() {
        // only at the bottom, and once the last page asked for has added rows: none pending, end not reached
        if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE
                && currentFirstVisibleItem + currentVisibleItemCount >= currentItemCount
                && arrSearchItem.size() > rowsAtLastPage) {
            rowsAtLastPage = arrSearchItem.size();
            currentPage++;
            loadItemSearchResult(query, currentPage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list adapter is cleared after the activity is destroyed.
        setListAdapter(null);
    }
}
