/*
 * Shows a paged list of the latest items: page 1 is requested once the activity is created, and
 * each later page is appended when scrolling stops at the bottom. Responses are copied into
 * arrItemList, the data behind LatestAdapter, which the list shows through a scale-in animation
 * wrapper with a loading footer below it. Pull-to-refresh resets the page counter and rows, an
 * error offers a retry button for the current page, and taps go to the host activity, which must
 * implement OnLatestSelectedListener.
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
import android.widget.RelativeLayout;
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
import ked.ai.android.adapter.LatestAdapter;
import ked.ai.android.model.itemdetails.ItemListModel;
import ked.ai.android.model.itemdetails.ThumbnailModel;
import ked.ai.android.model.latest.LatestContainer;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class LatestFragment extends ListFragment implements
		AbsListView.OnScrollListener, OnRefreshListener {
	private final String TAG = LatestFragment.class.getSimpleName();
	private RelativeLayout footerViewLayout;
	/**
	 * Host activity, cast in onAttach; receives the user and item IDs of a tapped row.
	 */
	OnLatestSelectedListener mListener;
	/**
	 * Inner adapter over arrItemList; it is the one notified of changes even though the list shows
	 * the animation wrapper around it.
	 */
	private LatestAdapter va;
	private TextView empty;
	private Button btnRefresh;
	private String errorMsg;
	private View mFooter;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ProgressBar pb;
	private ArrayList<ItemListModel> arrItemList;
	/**
	 * Page last requested: starts at 1, is reset to 1 by refresh, and is what the retry button
	 * asks for again.
	 */
	private int currentPage;
	// rows in the list when the last page was asked for
	private int rowsAtLastPage;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ViewGroup viewGroup = (ViewGroup) view;

		// As we're using a ListFragment we create a PullToRefreshLayout
		// manually
		mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

		// Setup failures are only printed and not rethrown.
		try {
			// We can now setup the PullToRefreshLayout
			ActionBarPullToRefresh
					.from(getActivity())
					// We need to insert the PullToRefreshLayout into the
					// Fragment's ViewGroup
					.insertLayoutInto(viewGroup)
					// Here we mark just the ListView and it's Empty View as
					// pullable
					.theseChildrenArePullable(
							new View[] { getListView(),
									getListView().getEmptyView() })
					.listener(this).setup(mPullToRefreshLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_latest, container,
				false);

		mFooter = inflater.inflate(R.layout.footer_loading, null);

		empty = (TextView) rootView.findViewById(android.R.id.empty);

		btnRefresh = (Button) rootView.findViewById(R.id.refreshView);
		btnRefresh.setVisibility(View.INVISIBLE);
		pb = (ProgressBar) rootView.findViewById(R.id.loading);
		pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(
				getActivity()).sectionsCount(6)
				.interpolator(new AccelerateInterpolator()).build());

		footerViewLayout = (RelativeLayout) mFooter
				.findViewById(R.id.footer_layout);

		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The footer is added before any adapter is set, which older ListView versions require,
		// and is not selectable, so taps on it never reach onListItemClick.
		getListView().addFooterView(footerViewLayout, null, false);
		arrItemList = new ArrayList<ItemListModel>();
		va = new LatestAdapter(getActivity(), arrItemList);
		setListAdapter(va);
		getListView().setOnScrollListener(this);
		// The wrapper becomes the list's adapter and animates rows in; va still owns the data.
		AnimationAdapter animAdapter = new ScaleInAnimationAdapter(va);
		animAdapter.setAbsListView(getListView());
		setListAdapter(animAdapter);
		currentPage = 1;
		loadItemList(currentPage);
	}

	@Override
	public void onRefreshStarted(View view) {
		// Rows are dropped and rowsAtLastPage goes back to 0, so paging can start over once page 1
		// adds rows again.
		getListView().setVisibility(View.GONE);
		arrItemList.clear();
		currentPage = 1;
		rowsAtLastPage = 0;
		loadItemList(1);
	}

	public interface OnLatestSelectedListener {
		public void onLatestSelected(String userID, String itemID);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnLatestSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "Must implement OnLatestSelectedListener");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ItemListModel itemListModel = (ItemListModel) l.getAdapter().getItem(
				position);
		String item_id = itemListModel.getItem_id();
		String user_id = itemListModel.getUser_id();
		mListener.onLatestSelected(user_id, item_id);
	}

	private void loadItemList(int page) {
		// Tagged with this fragment so onDestroyView can cancel it, and not cached so each page is
		// fetched fresh; page 3 gives the query ?page=3.
		RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
		String param = "?page=" + page;
		String url = "http://shop.example/api/v2/latest" + param;

		GsonRequest<LatestContainer> myReq = new GsonRequest<>(
				Request.Method.GET, url, LatestContainer.class,
				createMyReqSuccessListener(), createMyReqErrorListener());

		myReq.setShouldCache(false);
		myReq.setTag(this);
		mRequestQueue.add(myReq);

	}

	private Response.Listener<LatestContainer> createMyReqSuccessListener() {
		return new Response.Listener<LatestContainer>() {
			@Override
			public void onResponse(LatestContainer response) {
				try {
					// An empty page marks the end: the footer is removed and rowsAtLastPage stays
					// equal to the row count, so no further page is requested.
					if (response.getResults().size() < 1) {
						getListView().removeFooterView(footerViewLayout);
					} else {
						// Each result is copied into a new ItemListModel with its thumbnail object
						// attached, appended after the rows already loaded.
						for (int i = 0; i < response.getResults().size(); i++) {
							ItemListModel ilm = new ItemListModel();
							ilm.setCategory(response.getResults().get(i)
									.getCategory());
							ilm.setItem_id(response.getResults().get(i)
									.getItem_id());
							ilm.setName(response.getResults().get(i).getName());
							ilm.setPrice(response.getResults().get(i).getPrice());
							ilm.setUser_id(response.getResults().get(i)
									.getUser_id());
							ThumbnailModel tm = response.getResults().get(i)
									.getThumbnail();
							tm.setImage100(response.getResults().get(i)
									.getThumbnail().getImage100());
							ilm.setThumbnail(tm);

							arrItemList.add(ilm);
						}

						if (arrItemList.size() < 1) {
							empty.setText("No Item Found");
						}
						// Notification that underlying data has changed.
						va.notifyDataSetChanged();
					}
					// Both loading indicators are cleared for empty and non-empty pages alike.
					mPullToRefreshLayout.setRefreshComplete();
					pb.setVisibility(View.GONE);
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
				// On any error the footer is removed and the empty view shows a fixed message,
				// while the toast shows the text VolleyErrorHelper derives from the error.
				btnRefresh.setVisibility(View.VISIBLE);
				empty.setText("An Error Has Occurred");
				mPullToRefreshLayout.setRefreshComplete();
				pb.setVisibility(View.GONE);
				getListView().removeFooterView(footerViewLayout);
				errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();
				// Set anew on each error. A failed scroll load has already incremented
				// currentPage, so a failed page 4 is retried as page 4, not 5.
				btnRefresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						btnRefresh.setVisibility(View.INVISIBLE);
						pb.setVisibility(View.VISIBLE);
						loadItemList(currentPage);

					}
				});
			}
		};
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		// A page is requested when scrolling stops with the last position in view: 20 rows plus
		// the footer give count 21, so last visible position 20 qualifies. rowsAtLastPage is
		// recorded before the call, which blocks repeat requests until that page adds rows.
		int threshold = 1;
		int count = listView.getCount();
		if (scrollState == SCROLL_STATE_IDLE) {
			// only once the last page asked for has added rows: none pending, end not reached
			if (getListView().getLastVisiblePosition() >= count - threshold
					&& arrItemList.size() > rowsAtLastPage) {
				rowsAtLastPage = arrItemList.size();
				currentPage++;
				loadItemList(currentPage);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels every request tagged with this fragment, so their listeners do not run after the
		// views are gone.
		MarketplaceApplication.getRequestQueue(getActivity()).cancelAll(this);
		super.onDestroyView();
		setListAdapter(null);
	}
}
