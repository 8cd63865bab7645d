/*
 * Shows a paged list of marketplace shops fetched as JSON through Volley, loads more rows as the
 * user scrolls, and reports a tapped shop to the host activity. onActivityCreated builds the list
 * and requests page 1: a footer spinner, ma over arrMarketList, and a scale-in wrapper. Each
 * success callback appends rows to arrMarketList and notifies ma. An idle scroll at the list end
 * asks for currentPage + 1. Pull-to-refresh clears the rows and restarts at page 1, and a failed
 * request shows a retry button that reloads currentPage. Requests are tagged with the fragment so
 * onDestroyView can cancel any still in flight.
 */
package ked.ai.android.fragment.drawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import ked.ai.android.adapter.MarketplaceAdapter;
import ked.ai.android.model.marketplace.MarketplaceContainer;
import ked.ai.android.model.marketplace.MarketplaceModel;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A simple {@link android.support.v4.app.ListFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ked.ai.android.fragment.drawer.MarketplaceFragment.OnMarketplaceSelectedListener} interface
 * to handle interaction events.
 *
 */
public class MarketplaceFragment extends ListFragment implements AbsListView.OnScrollListener,
OnRefreshListener{

    private final String TAG = MarketplaceFragment.class.getSimpleName();
    /**
     * Backing rows shared by ma and the Volley callbacks; refresh clears them, and otherwise they
     * are only appended to.
     */
    private ArrayList<MarketplaceModel> arrMarketList;
    private MarketplaceAdapter ma;
    private RequestQueue mRequestQueue;
    private String errorMsg;
    /**
     * Spinner row shown below the list while more pages may exist; it is removed once a page
     * returns no results or a request fails.
     */
    private View footerViewLayout;
    /**
     * Query string of the most recent request, rebuilt on every load.
     */
    private String param;
    /**
     * Page number last requested; the retry button reloads this same page rather than the next
     * one.
     */
    private int currentPage;
    // rows in the list when the last page was asked for
    private int rowsAtLastPage;
    private TextView empty;
    private Button btnRefresh;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ProgressBar pb;
    /**
     * Host activity, cast in onAttach; receives the user id and shop name of a tapped row.
     */
    OnMarketplaceSelectedListener mListener;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup viewGroup = (ViewGroup) view;

        mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

        // Wraps the fragment's view group so both the list and its empty view can start a refresh,
        // with this fragment as the listener. A failure here is only printed and leaves the list
        // without pull-to-refresh.
        try{
            // We can now setup the PullToRefreshLayout
            ActionBarPullToRefresh.from(getActivity())
                    .insertLayoutInto(viewGroup)
                    .theseChildrenArePullable(new View[]{getListView(),getListView().getEmptyView()})
                    .listener(this)
                    .setup(mPullToRefreshLayout);
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

    }
    public MarketplaceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_marketplace, container, false);
        empty = (TextView)rootView.findViewById(android.R.id.empty);
        btnRefresh = (Button) rootView.findViewById(R.id.refreshView);
        // Hidden until a request fails; the error listener makes it visible and gives it its click
        // action.
        btnRefresh.setVisibility(View.INVISIBLE);
        pb = (ProgressBar) rootView.findViewById(R.id.loading);
        // Replaces the progress bar's default spinner with a six-section indeterminate drawable.
        pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(getActivity())
                .sectionsCount(6)
                .interpolator(new AccelerateInterpolator())
                .build());
        // Inflated without a parent here; onActivityCreated attaches it as a footer.
        footerViewLayout = inflater.inflate(R.layout.footer_loading,null);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(null);

        // The footer goes on before the real adapter is set, because older ListView versions
        // accept footers only before an adapter is attached. Passing false for isSelectable keeps
        // taps on it from reaching onListItemClick.
        getListView().addFooterView(footerViewLayout, null, false);
        arrMarketList = new ArrayList<MarketplaceModel>();
        // ma reads arrMarketList directly, so new pages appear by appending to that list and
        // calling notifyDataSetChanged on ma.
        ma = new MarketplaceAdapter(arrMarketList,getActivity());
        setListAdapter(ma);
        getListView().setOnScrollListener(this);

        //Scale in animation adapter
        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(ma);
        animAdapter.setAbsListView(getListView());

        // The animation wrapper becomes the list adapter, but ma still holds the data and is the
        // one notified of changes.
        setListAdapter(animAdapter);

        pb.setVisibility(View.VISIBLE);
        currentPage=1;
        // The progress bar made visible above stays up until a success or error callback hides it.
        loadMarketplace(currentPage);

    }

    @Override
    public void onRefreshStarted(View view) {
        getListView().setVisibility(View.GONE);
        // Clearing the rows and zeroing rowsAtLastPage resets paging, so the end-of-list test in
        // onScrollStateChanged can fire again once page 1 arrives.
        arrMarketList.clear();
        currentPage = 1;
        rowsAtLastPage = 0;
        loadMarketplace(1);

    }


    public interface OnMarketplaceSelectedListener {
        public void onMarketplaceSelected(String user_id, String shop_name);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnMarketplaceSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity named in the message, so a host without the interface
            // fails at attach time instead of on the first tap.
            throw new ClassCastException(activity.toString()
                    + "Must implement OnLatestSelectedListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Position is resolved through the list's own adapter, which wraps the animation adapter
        // and the footer. Because the footer is not selectable, the item reached here is a
        // MarketplaceModel row.
        MarketplaceModel marketplaceModel = (MarketplaceModel) l.getAdapter().getItem(position);
        String user_id = marketplaceModel.getUser_id();
        String shop_name = marketplaceModel.getShop_name();
        mListener.onMarketplaceSelected(user_id, shop_name);
    }

    /**
     * Helper method to load a page of the marketplace
     * @param page the page number to request
     */
    private void loadMarketplace(int page){
        //Volley data load
        mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

        //Get the next page in pagination
        param = "?page="+page;
        // The page number goes in as a query parameter; for example, page 3 gives the suffix
        // ?page=3.
        String url = "http://market.example/api/v2/marketplace"+param;
        GsonRequest<MarketplaceContainer> myReq = new GsonRequest<MarketplaceContainer>(Request.Method.GET,
                url,
                MarketplaceContainer.class,
                createMyReqSuccessListener(),
                createMyReqErrorListener());
        // Caching is off so a refresh or retry always reaches the server.
        myReq.setShouldCache(false);
        // This tag is what onDestroyView uses to cancel every request the fragment queued.
        myReq.setTag(this);
        mRequestQueue.add(myReq);
    }

    private Response.Listener<MarketplaceContainer> createMyReqSuccessListener() {
        return new Response.Listener<MarketplaceContainer>() {
            @Override
            public void onResponse(MarketplaceContainer response) {
                try {
                    // An empty page marks the end of the data: the footer is dropped and nothing
                    // is appended. Because arrMarketList then stays at rowsAtLastPage, no further
                    // pages are requested.
                    if(response.getResults().size()< 1){
                        getListView().removeFooterView(footerViewLayout);

                    }
                    else {
                        // Copies each result field by field into a new model before appending it
                        // to the shared list.
                        for(int i=0;i<response.getResults().size();i++){
                            MarketplaceModel mm = new MarketplaceModel();
                            mm.setName(response.getResults().get(i).getName());
                            mm.setShop_name(response.getResults().get(i).getShop_name());
                            mm.setShop_desc(response.getResults().get(i).getShop_desc());
                            mm.setAvatar(response.getResults().get(i).getAvatar());
                            mm.setTrust_level(response.getResults().get(i).getTrust_level());
                            mm.setIs_verified(response.getResults().get(i).getIs_verified());
                            mm.setTotal(response.getResults().get(i).getTotal());
                            mm.setUser_id(response.getResults().get(i).getUser_id());
                            arrMarketList.add(mm);
                        }
                        if(arrMarketList.size()<1){
                            empty.setText("No Marketplace Found");
                        }
                        // Notifying ma, not the animation wrapper, is what redraws the rows.
                        ma.notifyDataSetChanged();
                    }
                    // Runs for both empty and non-empty pages, so the pull indicator and the
                    // progress bar stop either way.
                    mPullToRefreshLayout.setRefreshComplete();
                    pb.setVisibility(View.GONE);

                }
                catch (Exception e){
                    // Any exception in handling is printed, and the UI updates left in the try
                    // block are skipped.
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure path: show retry, set the empty view's text, stop both progress
                // indicators and drop the footer so no spinner suggests more rows are coming.
                btnRefresh.setVisibility(View.VISIBLE);
                empty.setText("An Error Has Occurred");
                mPullToRefreshLayout.setRefreshComplete();
                pb.setVisibility(View.GONE);
                getListView().removeFooterView(footerViewLayout);
                errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

                // Retry hides the button, shows the progress bar and re-requests currentPage, the
                // page that failed.
                btnRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnRefresh.setVisibility(View.INVISIBLE);
                        pb.setVisibility(View.VISIBLE);
                        loadMarketplace(currentPage);
                    }
                });

            }
        };
    }




    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // With a threshold of 1, a load triggers when the last visible position reaches count - 1,
        // the final row, which is the footer while it is attached.
        int threshold = 1;
        int count = listView.getCount();

        if (scrollState == SCROLL_STATE_IDLE) {
            // only once the last page asked for has added rows: none pending, end not reached
            if (getListView().getLastVisiblePosition() >= count - threshold
                    && arrMarketList.size() > rowsAtLastPage) {
                // Recording the row count before requesting blocks duplicate loads. For example,
                // after page 1 adds 10 rows, rowsAtLastPage becomes 10 and page 2 is requested.
                // Until page 2 adds rows, a size of 10 is not greater than 10, so further idle
                // scrolls do nothing. An empty page 2 stops paging for good.
                rowsAtLastPage = arrMarketList.size();
                // Load the next page
                currentPage= currentPage+1;

                loadMarketplace(currentPage);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests tagged in loadMarketplace, so their callbacks do not reach views
        // that are being torn down.
        MarketplaceApplication.getRequestQueue(getActivity()).cancelAll(this);
        super.onDestroyView();
        setListAdapter(null);
    }
}
