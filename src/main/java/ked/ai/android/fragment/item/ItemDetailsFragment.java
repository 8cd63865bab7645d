/*
 * Lists an item's descriptive fields as hint and content rows, with the item name shown above
 * them. Once the host activity exists, ids from ItemDetailActivity build the item URL and one
 * uncached GET fetches the details. The success listener turns each entry with content into an
 * ItemDetailModelExploded, adds it to the list the adapter wraps, and then refreshes the adapter.
 * On failure the empty-state text and a toast report the error.
 */
package ked.ai.android.fragment.item;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.ItemDetailActivity;
import ked.ai.android.adapter.ItemDetailsAdapter;
import ked.ai.android.model.itemdetails.ItemDetailContainer;
import ked.ai.android.model.itemdetails.ItemDetailModelExploded;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class ItemDetailsFragment extends ListFragment {
	private static final String TAG = ItemDetailsFragment.class.getSimpleName();

	String user_id, item_id;
	private ListView lv = null;

	private TextView mItemName;
	private TextView empty;

	// Variable and objects
	private ArrayList<ItemDetailModelExploded> arrItemDetail;
	private ItemDetailsAdapter adapter;
	private RequestQueue mRequestQueue;
	private String errorMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(
				R.layout.fragment_item_details, container, false);

		mItemName = (TextView) rootView.findViewById(R.id.item_name);
		empty = (TextView) rootView.findViewById(android.R.id.empty);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		user_id = ((ItemDetailActivity) getActivity()).getUser_id();
		item_id = ((ItemDetailActivity) getActivity()).getItem_id();

		// The adapter holds this same list, so rows added later appear after notifyDataSetChanged,
		// with no new adapter needed.
		arrItemDetail = new ArrayList<ItemDetailModelExploded>();
		adapter = new ItemDetailsAdapter(arrItemDetail, getActivity());

		lv = getListView();
		
		setListAdapter(adapter);

		loadItemDetails();
	}

	@Override
	public void onDestroyView() {
		mRequestQueue.cancelAll(this);
		super.onDestroyView();
	}

	/******************
	 * LOAD THE ITEM *
	 ******************/
	private void loadItemDetails() {
		mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

		final String url = "https://shop.example/api/v2/item/" + item_id + "/" + user_id;

		final GsonRequest<ItemDetailContainer> myReq = new GsonRequest<ItemDetailContainer>(
				Method.GET, url, ItemDetailContainer.class,
				createMyReqSuccessListener(), createMyReqErrorListener());

		// avoid caching to show the newest one....
		myReq.setShouldCache(false);
		myReq.setTag(this);

		// Add the request to the queue...
		mRequestQueue.add(myReq);
	}

	/** Creates the Volley request-success listener **/
	private Response.Listener<ItemDetailContainer> createMyReqSuccessListener() {
		return new Response.Listener<ItemDetailContainer>() {
			@Override
			public void onResponse(ItemDetailContainer response) {
				try {
					
					/************************
					 * ITEM DESCRIPTIONS *
					 ************************/

					for (int i = 0; i < response.getResults().getItem_details()
							.size(); i++) {
						// Each entry has its own try, so an entry that throws is skipped and the
						// loop carries on with the next one.
						try {
							String content = response.getResults().getItem_details().get(i).getContent();
							// Entries with null or empty content give no row.
							if (content != null && !content.isEmpty()) {
								ItemDetailModelExploded idme = new ItemDetailModelExploded();

								idme.setHint(response.getResults()
										.getItem_details().get(i).getHint());
														

								idme.setContent(response
										.getResults().getItem_details()
										.get(i).getContent());
								
								/********** ONLY FOR POSITION 1 ***********/
								if (i == 1) {
									// Applies to raw index 1 even when entry 0 was skipped:
									// content "0" is shown as "Ask Seller", while "25" is kept as
									// it is.
									if (!response.getResults().getItem_details()
											.get(1).getContent().equals("0")) {
										idme.setContent(response
												.getResults().getItem_details()
												.get(1).getContent());
									} else {
										idme.setContent("Ask Seller");
									}
								}
								
								

								arrItemDetail.add(idme);
							}

						} catch (Exception e) {
						}
					}
										
					// Runs after the loop; if getResults or the details list throws, the outer
					// catch skips both the name and the adapter refresh.
					mItemName.setText(response
							.getResults().getItem_name());
					
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/** Creates the Volley request-error listener **/
	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The empty view shows a fixed text, while the toast carries the message from
				// VolleyErrorHelper.
				empty.setVisibility(View.VISIBLE);
				empty.setText("An Error Has Occurred");
				errorMsg = VolleyErrorHelper.getMessage(error,
						getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();
			}
		};
	}
}
