/*
 * Shows the action buttons for one item and sends each to another app or screen: share, email,
 * call, SMS, or the seller's shop screen. Once the host activity exists, the item and user ids are
 * read from ItemDetailActivity. One GET request then fills the shop name, item name, email and
 * phone fields that the click handlers build their messages from, and until it answers those
 * fields are still null. Calling and texting go through Authenticate: the stored phone value is
 * handed over with a flag, and onDecryptedFlag switches on that flag to place a call or open an
 * SMS.
 */
package ked.ai.android.fragment.item;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.ItemDetailActivity;
import ked.ai.android.activity.UserShopActivity;
import ked.ai.android.model.itemdetails.ItemDetailContainer;
import ked.ai.android.utils.Authenticate;
import ked.ai.android.utils.Authenticate.OnDecryptedFlagListener;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class ActionsFragment extends Fragment implements OnClickListener, OnDecryptedFlagListener {
	private static final String TAG = ActionsFragment.class.getSimpleName();

	// GUI
	private Button btnSeller, btnCallSeller, btnEmailSeller, btnMsgSeller,
			btnFb;
	private ActionBar actionBar;

	// Variables
	private String item_id, user_id, shop_name, item_name, shop_email, shop_phone;
	
	// Phone Reveal
	private Authenticate decrypt;
	/**
	 * Codes passed to Authenticate.decrypt; onDecryptedFlag switches on them, so they must stay
	 * distinct and each needs its case in that switch.
	 */
	private final int CALL_SELLER_FLAG = 1, SMS_SELLER_FLAG = 2;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_item_actions, container, false);

		/* Findviews */
		btnFb = (Button) rootView.findViewById(R.id.btnShareItem);
		btnSeller = (Button) rootView.findViewById(R.id.btnSeller);
		btnCallSeller = (Button) rootView.findViewById(R.id.btnCallSeller);
		btnEmailSeller = (Button) rootView.findViewById(R.id.btnEmailSeller);
		btnMsgSeller = (Button) rootView.findViewById(R.id.btnMsgSeller);

		/* OnClickListeners */
		btnFb.setOnClickListener(this);
		// All five buttons share this fragment as their listener; onClick tells them apart by view
		// id, so a new button needs both a listener here and a case there.
		btnSeller.setOnClickListener(this);
		btnMsgSeller.setOnClickListener(this);
		btnEmailSeller.setOnClickListener(this);
		btnCallSeller.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built before any click can reach callSeller or smsSeller, which use it; this fragment is
		// passed in as the listener that receives onDecryptedFlag.
		decrypt = new Authenticate(getActivity(), this);
		
		// The cast requires the host to be ItemDetailActivity; any other host throws
		// ClassCastException here.
		item_id = ((ItemDetailActivity) getActivity()).getItem_id();
		user_id = ((ItemDetailActivity) getActivity()).getUser_id();

		actionBar = getActivity().getActionBar();

		// Must run after item_id and user_id are set, because both go into the request URL.
		loadActionItem();
	}

	@Override
	public void onDestroyView() {
		MarketplaceApplication.getRequestQueue(getActivity()).cancelAll(this);
		super.onDestroyView();
	}

	/******************
	 * LOAD THE ITEM *
	 ******************/
	private void loadActionItem() {
		RequestQueue mRequestQueue = MarketplaceApplication
				.getRequestQueue(getActivity());

		// The item id comes before the user id in the path, so item_id 42 and user_id 7 give
		// .../item/42/7.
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
				// Any exception while reading the response is printed and ends the handler, so the
				// later steps, such as the subtitle and the button dimming, do not run.
				try {

					/************************
					 * SHOP DETAILS *
					 ************************/

					shop_name = response.getResults().getShop_name();
					item_name = response.getResults().getItem_name();
					shop_email = response.getResults().getUser_email();
					shop_phone = response.getResults().getUser_phone();
					
					// The current subtitle is kept when the shop name is null or empty.
					if(shop_name != null && !shop_name.isEmpty()) {
						actionBar.setSubtitle(shop_name);
					}
					
					// check if this person has a phone number
					if(shop_phone.equals("0")){
						btnMsgSeller.setAlpha((float) 0.3);
						btnMsgSeller.setClickable(false);
						btnCallSeller.setAlpha((float) 0.3);
						btnCallSeller.setClickable(false);
					}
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
				String errorMsg = VolleyErrorHelper.getMessage(error,
						getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();
			}
		};
	}

	/*********************
	 * ON CLICK LISTENER *
	 *********************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// SHARE ITEM
		case R.id.btnShareItem:
			String shareMessage = item_name + " by " + shop_name + " - http://shop.example/"+item_id;
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			// Add data to the intent, the receiving app will decide
			// what to do with it.
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
					.getString(R.string.app_name) + " Item #" + item_id);
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

			startActivity(Intent.createChooser(shareIntent, "Share This Item"));
			break;

		// CALL SELLER
		case R.id.btnCallSeller:
			callSeller();
			break;

		// EMAIL SELLER
		case R.id.btnEmailSeller:
			String subject = "I would like to buy " + item_name;
			String text_body = "Hello " + shop_name + ", "
					+ "I would like to buy " + item_name + " from http://shop.example/"
					+ item_id + ". (Via Marketplace App)";
			Intent email = new Intent(Intent.ACTION_SEND);
			// EXTRA_EMAIL takes an array of addresses; here it holds only the seller's.
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { shop_email });
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			email.putExtra(Intent.EXTRA_TEXT, text_body);

			// need this to prompts email client only
			email.setType("message/rfc822");

			// The chooser asks the user for an app each time instead of using a saved default.
			startActivity(Intent.createChooser(email, "Choose an Email client :"));

			break;

		// MSG SELLER
		case R.id.btnMsgSeller:
			smsSeller();
			break;

		// SELLER PROFILE PAGE
		case R.id.btnSeller:
			Intent i = new Intent(getActivity(), UserShopActivity.class);

			// Sent under the keys "user_id" and "shop_name"; the receiving screen has to read the
			// same keys.
			i.putExtra("user_id", user_id);
			i.putExtra("shop_name", shop_name);

			startActivity(i);
			break;
		}
	}
	
	/***************************
	 * SMS THE SELLER FUNCTION *
	 ***************************/
	private void smsSeller() {
		try {
			// Exceptions from decrypt are only printed, so a failed attempt shows nothing to the
			// user; callSeller below behaves the same.
			decrypt.decrypt(shop_phone, SMS_SELLER_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*****************************
	 * CALL THE SELLER FUNCTION *
	 *****************************/
	private void callSeller() {
		try {
			decrypt.decrypt(shop_phone, CALL_SELLER_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onDecryptedFlag(String phone_no, int flag) {
		// The flag given in callSeller or smsSeller decides whether phone_no is dialed or texted;
		// any other flag does nothing.
		switch(flag) {
		
		case CALL_SELLER_FLAG:
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Uri.encode escapes characters such as + or # so the tel: URI parses; ACTION_CALL
			// starts the call at once and needs the CALL_PHONE permission, unlike ACTION_DIAL.
			callIntent.setData(Uri.parse("tel:" + Uri.encode(phone_no)));
			startActivity(callIntent);
			break;
			
		case SMS_SELLER_FLAG:
			// Same wording as the email body, built from the shop name, item name and item id that
			// the response filled in.
			String smsContent = "Hello "
					+ shop_name + ", I would like to buy "
					+ item_name + " from http://shop.example/"
					+ item_id + ". (Via Marketplace App)";
			
			Intent intent = new Intent(Intent.ACTION_SENDTO);
		    intent.setData(Uri.parse("smsto:"+Uri.encode(phone_no)));  // This ensures only SMS apps respond
		    intent.putExtra("sms_body", smsContent);
		    startActivity(intent);
			break;
		}
	}
}
