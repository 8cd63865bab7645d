/*
 * Loads and lists the items in the category named by the "category_id" argument. onAttach requires
 * the host to implement LatestFragment.OnLatestSelectedListener, and onCreateView reads the id and
 * sets up the progress bar. onActivityCreated builds a LatestAdapter wrapped in a scale-in
 * animation and starts a GET to category/<id>. The success listener copies each result into
 * arrCatItem, hides the bar and refreshes the list. Tapping a row forwards its user and item ids
 * to the host. The request is tagged with this fragment so onDestroyView can cancel it.
 */
package ked.ai.android.fragment.category;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import ked.ai.android.fragment.drawer.LatestFragment;
import ked.ai.android.model.itemdetails.ItemListModel;
import ked.ai.android.model.itemdetails.ThumbnailModel;
import ked.ai.android.model.latest.LatestContainer;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class CategoryItemsFragment extends ListFragment {

	private ListView lv = null;
	private String category_id;
	private ArrayList<ItemListModel> arrCatItem;
	private String errorMsg;
	private ProgressBar pb;
	private LatestAdapter va;
	private RequestQueue mRequestQueue;
	
	LatestFragment.OnLatestSelectedListener mListener;

	public CategoryItemsFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category_items, container, false);

		category_id = getArguments().getString("category_id");

		pb = (ProgressBar) rootView.findViewById(R.id.loading);
		// The indeterminate bar is drawn as six accelerating sections until a response arrives.
		pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(getActivity())
				.sectionsCount(6)
				.interpolator(new AccelerateInterpolator()).build());

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This clears any adapter left from an earlier view before the new one is built.
		setListAdapter(null);

		arrCatItem = new ArrayList<ItemListModel>();
		va = new LatestAdapter(getActivity(), arrCatItem);

		lv = getListView();
		setListAdapter(va);

		AnimationAdapter animAdapter = new ScaleInAnimationAdapter(va);
		animAdapter.setAbsListView(lv);
		// The animation wrapper replaces the plain adapter, but va stays the one that is notified
		// of data changes.
		setListAdapter(animAdapter);

		loadCatList();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (LatestFragment.OnLatestSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "Must implement OnLatestSelectedListener");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ItemListModel itemListModel = (ItemListModel) l.getAdapter().getItem(position);
		String user_id = itemListModel.getUser_id();
		String item_id = itemListModel.getItem_id();

		mListener.onLatestSelected(user_id, item_id);
		
	}
	
	private void loadCatList() {
		mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
		// category_id is appended as-is as the last path segment.
		String url = "http://shop.example/api/v2/category/" + category_id;
		GsonRequest<LatestContainer> myReq = new GsonRequest<LatestContainer>(
				Request.Method.GET, url, LatestContainer.class,
				createMyReqSuccessListener(), createMyReqErrorListener());
		myReq.setShouldCache(false);
		// Tagging with this fragment lets cancelAll(this) in onDestroyView drop only this
		// fragment's pending request.
		myReq.setTag(this);

		mRequestQueue.add(myReq);
	}

	private Response.Listener<LatestContainer> createMyReqSuccessListener() {
		return new Response.Listener<LatestContainer>() {
			@Override
			public void onResponse(LatestContainer response) {
				try {
					// Each result is copied field by field into a new ItemListModel for
					// LatestAdapter.
					for (int i = 0; i < response.getResults().size(); i++) {
						ItemListModel ilm = new ItemListModel();
						ilm.setCategory(response.getResults().get(i).getCategory());
						ilm.setItem_id(response.getResults().get(i).getItem_id());
						ilm.setName(response.getResults().get(i).getName());
						ilm.setPrice(response.getResults().get(i).getPrice());
						ilm.setUser_id(response.getResults().get(i).getUser_id());
						// tm is the response's own thumbnail object, so setImage100 writes back
						// the value it already holds. A null thumbnail throws here, and the catch
						// then skips hiding the bar and the refresh.
						ThumbnailModel tm = response.getResults().get(i).getThumbnail();
						tm.setImage100(response.getResults().get(i).getThumbnail().getImage100());
						ilm.setThumbnail(tm);

						arrCatItem.add(ilm);
					}
					// The bar is hidden and the list refreshed only after every result is added.
					pb.setVisibility(View.GONE);
					va.notifyDataSetChanged();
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
				// VolleyErrorHelper turns the error into display text, which replaces errorMsg.
				errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
				pb.setVisibility(View.GONE);
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
			}

		};
	}

	@Override
	public void onDestroyView() {
		// mRequestQueue is assigned in loadCatList, which runs from onActivityCreated. It is
		// canceled before super so no callback touches pb after the view is destroyed.
		mRequestQueue.cancelAll(this);
		super.onDestroyView();
	}

}
