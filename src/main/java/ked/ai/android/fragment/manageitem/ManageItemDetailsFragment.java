/*
 * Shows the details of one item as an animated list and lets the host edit them. onActivityCreated
 * reads the item name and the ids from ManageItemActivity, titles the action bar, builds the
 * adapter over arrExItemDetail and calls loadItemDetails. That method sends a GET; its success
 * listener fills the rows and stores the response's results in itemDetails. The edit menu entry
 * passes itemDetails to the host's OnManageEditItemListener.
 */
package ked.ai.android.fragment.manageitem;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.ArrayList;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.ManageItemActivity;
import ked.ai.android.adapter.ItemDetailsAdapter;
import ked.ai.android.model.itemdetails.ItemDetailContainer;
import ked.ai.android.model.itemdetails.ItemDetailModelExploded;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class ManageItemDetailsFragment extends ListFragment
{

	private RequestQueue mRequestQueue;
	/**
	 * Rows backing the adapter; only the success listener adds to it.
	 */
	private ArrayList<ItemDetailModelExploded> arrExItemDetail;
	/**
	 * Its results stay null until a response arrives, which is how the edit entry tells whether
	 * the details have loaded.
	 */
	private ItemDetailContainer itemDetails;

	String item_id, user_id, item_name;
	private TextView mItemName;
	private ItemDetailsAdapter adapter;

	private String errorMsg;

	private ListView lv = null;

	ActionBar actionBar;

	public ManageItemDetailsFragment()
	{}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_item_details,
				container, false);

		mItemName = (TextView) rootView.findViewById(R.id.item_name);

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        item_name = ((ManageItemActivity) getActivity()).getItem_name();
        item_id = ((ManageItemActivity) getActivity()).getItem_id();
        user_id = ((ManageItemActivity) getActivity()).getUser_id();

        actionBar = getActivity().getActionBar();
        // getActionBar returns null when the activity has no action bar, so the title is then
        // skipped.
        if (actionBar != null)
        {
            actionBar.setTitle(R.string.title_manage_my_items);
            actionBar.setSubtitle(item_name);
        }

        mItemName.setText(item_name);

        arrExItemDetail = new ArrayList<>();
        itemDetails = new ItemDetailContainer();

        adapter = new ItemDetailsAdapter(arrExItemDetail, getActivity());

        lv=getListView();

        // The second setListAdapter replaces this one, so the list shows the
        // ScaleInAnimationAdapter that wraps adapter.
        setListAdapter(adapter);
        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(adapter);
        animAdapter.setAbsListView(lv);
        setListAdapter(animAdapter);

        loadItemDetails();
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.manage_details, menu);
    }

    public static interface OnManageEditItemListener {

        public void onManageEditItem(ItemDetailContainer itemDetails);
    }

    OnManageEditItemListener eListener;

    @Override
    public void onAttach (Activity activity){
        super.onAttach(activity);

        //Verify that the host activity implements the callback interface
        try {
            //Instantiate the listener so we can send events to the host
            eListener = (OnManageEditItemListener) activity;
        } catch (ClassCastException e) {
            //The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + "Must implement OnManageEditItemListener");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {

            case R.id.manage_edit_details:
                // Nothing to edit until the item's details have come
                if (itemDetails.getResults() != null)
                    eListener.onManageEditItem(itemDetails);
                break;

        }
        // The super result is returned even after the edit entry was handled.
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Loading items details 
	 * */
	private void loadItemDetails()
	{
		mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

		// The path is item id then user id, the same endpoint the photos fragment uses.
		String url = "http://shop.example/api/v2/item/" + item_id + "/" + user_id;
		GsonRequest<ItemDetailContainer> myReq = new GsonRequest<ItemDetailContainer>(
				Request.Method.GET, url, ItemDetailContainer.class,
                createMyReqSuccessListener(), createMyReqErrorListener());

		// Caching is off so each load fetches fresh details.
		myReq.setShouldCache(false);
		mRequestQueue.add(myReq);

	}

	private Response.Listener<ItemDetailContainer> createMyReqSuccessListener()
	{
		return new Response.Listener<ItemDetailContainer>() {
			@Override
			public void onResponse(ItemDetailContainer response)
			{
				try
				{
					// Entries with null or empty content are skipped. Because i is the index in
					// the server's list, skipping never changes which entry is treated as the
					// price.
					for (int i = 0; i < response.getResults().getItem_details().size(); i++)
					{
                        String item_content = response.getResults().getItem_details().get(i).getContent();

                        if( ! ((item_content == null) || (item_content.isEmpty())) )
                        {
                            ItemDetailModelExploded idme = new ItemDetailModelExploded();

                            idme.setHint((response.getResults().getItem_details().get(i)).getHint());
                            idme.setContent(response.getResults().getItem_details().get(i).getContent());

                            // A price of "0" is shown as "Ask Seller"
                            if (i == 1)
                            {
                                // Worked example: contents "Bike", "0", "" give the rows "Bike"
                                // and "Ask Seller", and the empty third entry is dropped; a price
                                // of "120" is kept as is.
                                if (!(((response.getResults().getItem_details()).get(1)).getContent().equals("0")))
                                    idme.setContent((response.getResults().getItem_details().get(1)).getContent());
                                else
                                    idme.setContent("Ask Seller");
                            }

                            arrExItemDetail.add(idme);
                        }
					}

					// Set after the rows are added; from here on the edit menu hands this
					// container to the host.
					itemDetails.setResults(response.getResults());

					adapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					// Any exception, such as null results, is only logged and the list keeps
					// whatever rows were already added.
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener()
	{
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				// The failure is shown only as a toast and itemDetails stays without results, so
				// editing stays off.
				errorMsg = VolleyErrorHelper.getMessage(volleyError,
						getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();

			}
		};
	}
}
