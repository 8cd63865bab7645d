/*
 * Shows a paged forum topic list and reports the tapped topic's id to the host activity.
 * onActivityCreated attaches a loading footer, wraps the adapter in a scale-in animation and
 * requests page 1. Each reply, parsed by GsonRequest into a ForumListContainer, is appended to
 * arrForumList. Stopping a scroll at the end of the list increments currentPage and requests the
 * next page, an empty page removes the footer, and pull-to-refresh clears the list and resets to
 * page 1. Errors show a retry button that asks for currentPage again.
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
import ked.ai.android.adapter.ForumListAdapter;
import ked.ai.android.model.forum.ForumListContainer;
import ked.ai.android.model.forum.ForumListModel;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ForumFragment extends ListFragment implements AbsListView.OnScrollListener, OnRefreshListener {
    private final String TAG = ForumFragment.class.getSimpleName();

    private View mFooter;
    /**
     * Page last requested: it starts at 1, rises in onScrollStateChanged and is reset by
     * onRefreshStarted.
     */
    private int currentPage;
    /**
     * Query string of the latest request, e.g. "?page=3".
     */
    private String param;
    private ForumListAdapter fla;
    private ArrayList<ForumListModel> arrForumList;
    private ProgressBar pb;
    private RequestQueue mRequestQueue;
    private TextView empty;
    private Button btnRefresh;
    private String errorMsg;
    OnForumListSelectedListener mListener;
    private PullToRefreshLayout mPullToRefreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) view;
        mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

        // Pull-to-refresh covers both the list and its empty view; a setup error is printed and
        // leaves the list without the gesture.
        try {
            ActionBarPullToRefresh.from(getActivity())
                    .insertLayoutInto(viewGroup)
                    .theseChildrenArePullable(new View[]{getListView(), getListView().getEmptyView()})
                    .listener(this)
                    .setup(mPullToRefreshLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forum, container, false);
        empty = (TextView) rootView.findViewById(android.R.id.empty);
        btnRefresh = (Button) rootView.findViewById(R.id.refreshView);
        btnRefresh.setVisibility(View.INVISIBLE);
        pb = (ProgressBar) rootView.findViewById(R.id.loading);
        pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(getActivity()).sectionsCount(6).
                interpolator(new AccelerateInterpolator()).build());
        // Loading row shown at the end of the list while more pages may follow.
        mFooter = inflater.inflate(R.layout.footer_loading, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer is added while no adapter is set, because ListView on older platform versions
        // refuses addFooterView once an adapter is in place. Passing false makes the footer
        // unselectable.
        setListAdapter(null);
        getListView().addFooterView(mFooter, null, false);
        arrForumList = new ArrayList<ForumListModel>();
        fla = new ForumListAdapter(arrForumList, getActivity());
        setListAdapter(fla);
        getListView().setOnScrollListener(this);
        // The animation wrapper replaces fla as the list adapter, while new data is still
        // signalled through fla.
        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(fla);
        animAdapter.setAbsListView(getListView());
        setListAdapter(animAdapter);
        pb.setVisibility(View.VISIBLE);
        currentPage = 1;
        loadForumList(currentPage);
    }

    private void loadForumList(int page) {
        // Requests one page, e.g. page 2 gives the query ?page=2. Caching is off so repeated loads
        // reach the network, and the fragment tag allows cancelling in onDestroyView.
        this.mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
        this.param = "?page=" + page;
        String url = "http://shop.example/api/v2/forum" + param;
        GsonRequest<ForumListContainer> myReq = new GsonRequest<ForumListContainer>(Request.Method.GET, url, ForumListContainer.class,
                forumListReqSuccess(), forumListReqError());
        myReq.setShouldCache(false);
        myReq.setTag(this);
        mRequestQueue.add(myReq);
    }

    private Response.Listener<ForumListContainer> forumListReqSuccess() {
        return new Response.Listener<ForumListContainer>() {
            @Override
            public void onResponse(ForumListContainer response) {
                try {
                    // An empty page means there is no more data, so the footer is removed and
                    // nothing is added.
                    if (response.getResults().size() < 1) {
                        getListView().removeFooterView(mFooter);
                    } else {
                        // Each result is copied field by field into a new model and appended, so a
                        // later page extends the list instead of replacing it.
                        for (int i = 0; i < response.getResults().size(); i++) {
                            ForumListModel flm = new ForumListModel();
                            flm.setId(response.getResults().get(i).getId());
                            flm.setCreated_at(response.getResults().get(i).getCreated_at());
                            flm.setAgo(response.getResults().get(i).getAgo());
                            flm.setDescription(response.getResults().get(i).getDescription());
                            flm.setOwner_avatar(response.getResults().get(i).getOwner_avatar());
                            flm.setOwner_id(response.getResults().get(i).getOwner_id());
                            flm.setTitle(response.getResults().get(i).getTitle());
                            arrForumList.add(flm);
                        }
                        if (arrForumList.size() < 1) {
                            empty.setText("No Marketplace Found");
                        }
                        fla.notifyDataSetChanged();
                    }
                    // Progress and the refresh indicator are cleared on every successful reply,
                    // whether empty or not; any exception here is printed and swallowed.
                    pb.setVisibility(View.GONE);
                    mPullToRefreshLayout.setRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener forumListReqError() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, shows the retry button and an error text, stops both indicators,
                // removes the loading footer and toasts a message from VolleyErrorHelper.
                btnRefresh.setVisibility(View.VISIBLE);
                empty.setText("An Error Has Occurred");
                mPullToRefreshLayout.setRefreshComplete();
                pb.setVisibility(View.GONE);
                getListView().removeFooterView(mFooter);
                errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

                // Retry asks again for currentPage, the page that failed.
                btnRefresh.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        btnRefresh.setVisibility(View.INVISIBLE);
                        pb.setVisibility(View.VISIBLE);
                        loadForumList(currentPage);
                    }
                });
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnForumListSelectedListener; otherwise attaching
            // fails with a ClassCastException.
            mListener = (OnForumListSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "Must implement OnForumListSelectedLstener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        final ForumListModel forumListModel = (ForumListModel) l.getAdapter().getItem(position);
        final String forum_id = forumListModel.getId();
        mListener.onForumListSeletected(forum_id);
    }

    @Override
    public void onRefreshStarted(View view) {
        // Clears the list and starts again from page 1 so the refreshed results are not appended
        // to the old ones.
        getListView().setVisibility(View.GONE);
        arrForumList.clear();
        currentPage = 1;
        loadForumList(1);
    }

    /**
     * Left empty; paging is driven by onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        int threshold = 1;
        // The count comes from the ListView and includes the footer row.
        int count = listView.getCount();

        // Load the next page once scrolling stops at the end of the list
        if (scrollState == SCROLL_STATE_IDLE) {
            // Example: 20 topics plus the footer give a count of 21, so a last visible position of
            // 20 (the footer) requests the next page. Each idle stop at the end raises currentPage
            // by one.
            if (getListView().getLastVisiblePosition() >= count
                    - threshold) {
                currentPage++;
                loadForumList(currentPage);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests tagged in loadForumList before the view is torn down, then detaches
        // the adapter.
        mRequestQueue.cancelAll(this);
        super.onDestroyView();
        setListAdapter(null);
    }

    public interface OnForumListSelectedListener {
        public void onForumListSeletected(String id);
    }
}
