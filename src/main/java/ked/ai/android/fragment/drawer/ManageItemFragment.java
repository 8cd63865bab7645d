/*
 * Lists the items of the logged-in user's shop, fetched in one POST to the shop endpoint with the
 * stored user_id in the path. Responses are copied into arrUserItem, the data behind
 * UserItemsAdapter, which the list shows through a scale-in animation wrapper. Pull-to-refresh
 * clears the rows and loads again, and after an error a retry button runs the same load. The
 * options menu opens ManageListActivity, and tapping a row passes the item's id and name to the
 * host, which must implement OnManageItemSelectedListener.
 */
package ked.ai.android.fragment.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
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
import ked.ai.android.activity.ManageListActivity;
import ked.ai.android.adapter.UserItemsAdapter;
import ked.ai.android.model.itemdetails.ThumbnailModel;
import ked.ai.android.model.usershop.UserItemsModel;
import ked.ai.android.model.usershop.UserShopContainer;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;
import ked.ai.android.utils.VolleyErrorHelper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ManageItemFragment extends ListFragment implements
		OnRefreshListener {
	private final static String TAG = ManageItemFragment.class.getSimpleName();

	/**
	 * Host activity, cast in onAttach; receives the item id and name of a tapped row.
	 */
	OnManageItemSelectedListener mListener;

	private ArrayList<UserItemsModel> arrUserItem;

	private SessionManager session;
	private RequestQueue mRequestQueue;
	/**
	 * Inner adapter over arrUserItem; it is the one notified of changes even though the list shows
	 * the animation wrapper around it.
	 */
	private UserItemsAdapter uia;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ProgressBar pb;
	private TextView empty;
	private String user_id;
	private String errorMsg;
	private Button btnRefresh;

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
		View rootView = inflater.inflate(R.layout.fragment_manage, container,
				false);

		empty = (TextView) rootView.findViewById(android.R.id.empty);

		btnRefresh = (Button) rootView.findViewById(R.id.refreshView);
		btnRefresh.setVisibility(View.INVISIBLE);
		pb = (ProgressBar) rootView.findViewById(R.id.loading);
		// Six-section smooth indeterminate bar, hidden by the first response or error and shown
		// again only by the retry button.
		pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(
				getActivity()).sectionsCount(6)
				.interpolator(new AccelerateInterpolator()).build());

		// Needed for onCreateOptionsMenu to add the manage_list entry.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// user_id is read once here and reused by every load, including refresh and retry.
		session = new SessionManager(getActivity());
		user_id = session.getUserDetails().get("user_id");

		this.setListAdapter(null);
		arrUserItem = new ArrayList<UserItemsModel>();
		uia = new UserItemsAdapter(arrUserItem, getActivity());
		setListAdapter(uia);
		// The wrapper becomes the list's adapter and animates rows in; uia still holds the data.
		AnimationAdapter animAdapter = new ScaleInAnimationAdapter(uia);
		animAdapter.setAbsListView(getListView());
		setListAdapter(animAdapter);
		loadUserItem();
	}

	@Override
	public void onRefreshStarted(View view) {
		// Rows are cleared without notifying the adapter; the next successful response adds the
		// new rows and then notifies it.
		getListView().setVisibility(View.GONE);
		arrUserItem.clear();
		loadUserItem();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.manage_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.manage_list:
			Intent i = new Intent(getActivity(), ManageListActivity.class);
			// CLEAR_TOP reuses an existing ManageListActivity in the task and closes the
			// activities above it instead of starting another copy.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;

		default:
			break;
		}
		// The event is passed on to super whether or not it was handled here.
		return super.onOptionsItemSelected(item);
	}

	private void loadUserItem() {
		mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
		// The whole shop comes back in one uncached request, with the user id as the last path
		// segment.
		String url = "http://shop.example/api/v2/shop/" + user_id;
		GsonRequest<UserShopContainer> myReq = new GsonRequest<>(
				Request.Method.POST, url, UserShopContainer.class,
				createMyReqSuccessListener(), createMyReqErrorListener());

		myReq.setShouldCache(false);
		mRequestQueue.add(myReq);
	}

	private Response.Listener<UserShopContainer> createMyReqSuccessListener() {
		return new Response.Listener<UserShopContainer>() {
			@Override
			public void onResponse(UserShopContainer response) {
				try {
					// Each user item is copied into a new UserItemsModel with its thumbnail object
					// attached, appended after any rows arrUserItem already holds.
					for (int i = 0; i < response.getResults().getUser_items()
							.size(); i++) {
						UserItemsModel uim = new UserItemsModel();
						uim.setItem_name(response.getResults().getUser_items()
								.get(i).getItem_name());
						uim.setItem_price(response.getResults()
								.getUser_items().get(i).getItem_price());
						uim.setCategory_name(response.getResults()
								.getUser_items().get(i).getCategory_name());
						uim.setItem_id(response.getResults()
								.getUser_items().get(i).getItem_id());
						ThumbnailModel tm = response.getResults()
								.getUser_items().get(i).getItem_thumbnail();
						tm.setImage100(response.getResults()
								.getUser_items().get(i).getItem_thumbnail()
								.getImage100());
						uim.setItem_thumbnail(tm);
						arrUserItem.add(uim);
					}

					// The empty message is set only when the list ends up with no rows at all.
					if (arrUserItem.size() < 1) {
						empty.setText("No Item Found");
					}

					mPullToRefreshLayout.setRefreshComplete();
					pb.setVisibility(View.GONE);
					uia.notifyDataSetChanged();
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
				// Shows the retry button and a fixed message in the empty view, with the text from
				// VolleyErrorHelper in a toast.
				btnRefresh.setVisibility(View.VISIBLE);
				empty.setText("An Error Has Occurred");
				mPullToRefreshLayout.setRefreshComplete();
				pb.setVisibility(View.GONE);
				errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();
				// Set anew on each error; retry hides the button, shows the progress bar and runs
				// the same full load.
				btnRefresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						btnRefresh.setVisibility(View.INVISIBLE);
						pb.setVisibility(View.VISIBLE);
						loadUserItem();

					}
				});
			}
		};
	}

	public interface OnManageItemSelectedListener {
		public void onManageItemSelected(String itemID, String itemTitle);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnManageItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "Must implement OnManageItemSelectedListener");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// getItem on the list's adapter returns the row's UserItemsModel, so the id and name come
		// straight from the loaded data.
		UserItemsModel userItemsModel = (UserItemsModel) l.getAdapter()
				.getItem(position);
		String item_id = userItemsModel.getItem_id();
		String item_name = userItemsModel.getItem_name();
		mListener.onManageItemSelected(item_id, item_name);
	}
}
