/*
 * Shows an item's resized images as a list or as a grid, with action bar items to switch between
 * them. Both adapters wrap the same arrItemImages list, so one GET request fills both views, and
 * the list also gets a swing-in animation wrapper. IS_GRID records which view is showing and
 * decides which switch item onCreateOptionsMenu shows. Each switch calls invalidateOptionsMenu so
 * the menu is rebuilt. Tapping an image in either view opens PhotoGalleryActivity at that position
 * for the same item and user.
 */
package ked.ai.android.fragment.item;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.ItemDetailActivity;
import ked.ai.android.activity.PhotoGalleryActivity;
import ked.ai.android.adapter.ItemPhotoAdapter;
import ked.ai.android.adapter.ItemPhotoGridAdapter;
import ked.ai.android.model.itemdetails.ItemDetailContainer;
import ked.ai.android.model.itemdetails.ItemImageModel;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class ItemPhotosFragment extends Fragment implements
		OnItemClickListener {
	private final String TAG = ItemPhotosFragment.class.getSimpleName();

	// GUI
	private TextView empty;
	private GridView gridView;
	private ListView listView;
	private ViewSwitcher viewSwitcher;
	private ProgressBar pb;
	private ActionBar actionBar;

	// Instance Variables
	private Animation slide_in_left, slide_out_right;
	private MenuItem action_grid, action_list;
	/**
	 * Starts false, so the list is taken as the visible child until the grid item is chosen.
	 */
	private boolean IS_GRID = false;
	private String item_id, user_id, errorMsg;
	private ArrayList<ItemImageModel> arrItemImages;
	private ItemPhotoAdapter ipa;
	private ItemPhotoGridAdapter ipga;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_item_photos, container, false);

		gridView = (GridView) rootView.findViewById(R.id.gridView1);
		listView = (ListView) rootView.findViewById(R.id.listView);
		viewSwitcher = (ViewSwitcher) rootView
				.findViewById(R.id.viewSwitcher);
		pb = (ProgressBar) rootView.findViewById(R.id.loading);
		// Gives the progress bar an indeterminate SmoothProgressDrawable with six sections, driven
		// by an AccelerateInterpolator.
		pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(
				getActivity()).sectionsCount(6).interpolator(
				new AccelerateInterpolator()).build());

		empty = (TextView) rootView.findViewById(android.R.id.empty);

		// Animations
		slide_in_left = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.slide_in_left);
		slide_out_right = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.slide_out_right);

		// Both directions use this same pair, so switching back also slides in from the left and
		// out to the right.
		viewSwitcher.setInAnimation(slide_in_left);
		viewSwitcher.setOutAnimation(slide_out_right);

		// Set fragments menu/options
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle saveInstanceState) {
		super.onActivityCreated(saveInstanceState);

		/* Initialize */
		user_id = ((ItemDetailActivity) getActivity()).getUser_id();
		item_id = ((ItemDetailActivity) getActivity()).getItem_id();
		// One list backs both adapters; adding to it and notifying both keeps the list and the
		// grid in step.
		arrItemImages = new ArrayList<ItemImageModel>();
		ipa = new ItemPhotoAdapter(getActivity(), arrItemImages);
		ipga = new ItemPhotoGridAdapter(getActivity(),
				arrItemImages);

		gridView.setAdapter(ipga);
		listView.setAdapter(ipa);

		// The list view ends up showing this wrapper around ipa; ipa still owns the data and is
		// the adapter notified after loading.
		AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(ipa);
		animAdapter.setAbsListView(listView);
		listView.setAdapter(animAdapter);

		gridView.setOnItemClickListener(this);
		listView.setOnItemClickListener(this);

		actionBar = getActivity().getActionBar();
		loadPhotos();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Here, you can add items to the action bar
		inflater.inflate(R.menu.switch_view, menu);
		action_grid = menu.findItem(R.id.switch_to_grid);
		action_list = menu.findItem(R.id.switch_to_list);

		// Only the item for the view not showing is visible, so the menu always offers the other
		// layout.
		if (IS_GRID) {
			action_grid.setVisible(false);
			action_list.setVisible(true);
		} else {
			action_grid.setVisible(true);
			action_list.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Switch to grid
		case R.id.switch_to_grid:
			// showNext and showPrevious move between the switcher's two children, list first and
			// grid second; IS_GRID must change with them or the menu would offer the wrong switch.
			viewSwitcher.showNext();
			IS_GRID = true;
			// Makes the menu be built again, so onCreateOptionsMenu reads the new IS_GRID.
			getActivity().invalidateOptionsMenu();
			break;

		// Switch to list
		case R.id.switch_to_list:
			viewSwitcher.showPrevious();
			IS_GRID = false;
			getActivity().invalidateOptionsMenu();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/*********************************************
	 * ON ITEM CLICK LISTENER FOR GRID AND LIST *
	 *********************************************/
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {
		// position indexes arrItemImages in both views because both adapters share that list; it
		// is passed along with item_id and user_id.
		Intent i = new Intent(getActivity(), PhotoGalleryActivity.class);
		i.putExtra("position", position);
		i.putExtra("item_id", item_id);
		i.putExtra("user_id", user_id);
		startActivity(i);
	}

	@Override
	public void onDestroyView() {
		MarketplaceApplication.getRequestQueue(getActivity()).cancelAll(this);
		super.onDestroyView();
	}

	/******************
	 * LOAD THE ITEM *
	 ******************/
	private void loadPhotos() {
		RequestQueue mRequestQueue = MarketplaceApplication
				.getRequestQueue(getActivity());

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

					/**************
					 * ITEM IMAGES *
					 **************/
					for (int i = 0; i < response.getResults().getImages()
							.size(); i++) {
						// Only the resized value is copied into each new model.
						ItemImageModel iim = new ItemImageModel();
						iim.setResized(response.getResults().getImages().get(i)
								.getResized());

						arrItemImages.add(iim);
					}

					// The title is the item name; the loading bar below is hidden only if every
					// earlier step succeeds, because an exception jumps to the catch.
					actionBar.setTitle(response.getResults().getItem_name());

					/********* LOADING INDICATOR ************/
					pb.setVisibility(View.GONE);

					// Both adapters are notified because each one shows the shared list.
					ipa.notifyDataSetChanged();
					ipga.notifyDataSetChanged();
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
				// On failure the empty text appears and the loading bar is hidden, so the screen
				// does not keep showing progress.
				empty.setVisibility(View.VISIBLE);
				empty.setText("An Error Has Occurred");
				pb.setVisibility(View.GONE);
				errorMsg = VolleyErrorHelper.getMessage(error,
						getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();
			}
		};
	}
}
