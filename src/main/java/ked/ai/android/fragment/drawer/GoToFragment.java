/*
 * Presents a full-screen dialog where the user types either a number or a name, then hands the
 * result to the hosting activity. Text that parses as an int is checked as an item id, and any
 * other text is looked up as a name whose response supplies a user id. On success the matching
 * listener interface is called and the dialog closes. The activity must implement both interfaces.
 * On failure a toast is shown and the dialog stays open. Requests are tagged with the fragment and
 * cancelled in onDestroy.
 */
package ked.ai.android.fragment.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.model.gotonamespace.GotoContainer;
import ked.ai.android.model.itemdetails.ItemDetailContainer;
import ked.ai.android.utils.GsonRequest;

public class GoToFragment extends DialogFragment {

	private static final String TAG = "GotoFragment";

	private RequestQueue mRequestQueue;
	private Button btnSearch, btnCancel;
	private EditText etShopNS;

	private OnGotoNameListener mListener;
	private OnGotoItemListener pListener;
	private ProgressBar pb;
	private String inputText, errorMsg, user_id;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = new Dialog(getActivity());

		// hiding title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// making it full screen
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.row_goto_dialog);

		dialog.show();

		btnSearch = (Button) dialog.findViewById(R.id.btnSearch);
		btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		etShopNS = (EditText) dialog.findViewById(R.id.txtShopNS);

		// Loading
		pb = (ProgressBar) dialog.findViewById(R.id.goto_progress);
		pb.setVisibility(View.GONE);

		etShopNS.requestFocus();

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				inputText = etShopNS.getText().toString();

				// The spinner stays visible until one of the response listeners hides it.
				pb.setVisibility(View.VISIBLE);

				// For example, "123" goes to gotoItem, while "abc" or "12a" is sent as a name.
				if (isInteger(inputText)) {

					gotoItem(inputText);

				} else if (!isInteger(inputText)) {

					gotoNamespace();

				}
				else
				{
					pb.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "Item not found",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Returns whether s parses as a signed int. For example, "-5" gives true, while null, "",
	 * "1.5" and "3000000000" (beyond the int range) all give false.
	 */
	public static boolean isInteger(String s) {
		boolean isValidInteger = false;
		try {
			Integer.parseInt(s);

			isValidInteger = true;
		} catch (NumberFormatException ex) {
			// s is not an integer
		}

		return isValidInteger;
	}

	public interface OnGotoNameListener {
		public void onGotoName(String namespace);
	}

	public interface OnGotoItemListener {
		public void onGotoItem(String itemId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both casts are in one try, so the activity must implement both interfaces, and a
			// failure is rethrown as a ClassCastException carrying the activity's text.
			mListener = (OnGotoNameListener) activity;
			pListener = (OnGotoItemListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "Must implement OnGotoNameListener");
		}
	}

	private void gotoItem(String item_id) {

		mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

		// The item id becomes part of the path, e.g. input 42 requests item/42/1.
		String url = "https://shop.example/api/v2/item/" + item_id + "/1";

		GsonRequest<ItemDetailContainer> myReq = new GsonRequest<ItemDetailContainer>(
				Request.Method.GET, url, ItemDetailContainer.class,
				createGotoItemSuccessListener(),
				createGotoItemErrorListener());

		myReq.setShouldCache(false);
		myReq.setTag(this);
		mRequestQueue.add(myReq);

	}

	private Response.Listener<ItemDetailContainer> createGotoItemSuccessListener() {
		return new Response.Listener<ItemDetailContainer>() {
			@Override
			public void onResponse(ItemDetailContainer response) {

				try {
					// Inform parent Activity
					pListener.onGotoItem(inputText);
					pb.setVisibility(View.GONE);
					dismiss();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener createGotoItemErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pb.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "Item not found",
						Toast.LENGTH_SHORT).show();

			}
		};
	}

	private void gotoNamespace() {
		mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

		// The raw input is appended to the path exactly as typed.
		String url = "https://shop.example/api/v2/goto/" + inputText;

		GsonRequest<GotoContainer> myReq = new GsonRequest<GotoContainer>(
				Request.Method.GET, url, GotoContainer.class,
				createMyReqSuccessListener(), createMyReqErrorListener());

		myReq.setShouldCache(false);
		myReq.setTag(this);
		mRequestQueue.add(myReq);
	}

	private Response.Listener<GotoContainer> createMyReqSuccessListener() {
		return new Response.Listener<GotoContainer>() {
			@Override
			public void onResponse(GotoContainer response) {

				try {
					// The user id from the response, not the typed name, is passed to the
					// activity. If the results object is null, the call throws and the catch only
					// prints it, which leaves the dialog open with the spinner showing.
					user_id = response.getResults().getUser_id();
					Toast.makeText(getActivity(), "User ID: " + user_id,
							Toast.LENGTH_LONG).show();
					// Inform parent Activity
					mListener.onGotoName(user_id);
					pb.setVisibility(View.GONE);
					dismiss();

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
				pb.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "Shop not found",
						Toast.LENGTH_SHORT).show();

			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any requests still queued under this fragment's tag.
		MarketplaceApplication.getRequestQueue(getActivity()).cancelAll(this);
	}
}
