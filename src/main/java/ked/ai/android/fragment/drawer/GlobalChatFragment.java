/*
 * Shows a shared chat list and lets the user post to it over HTTP with Volley. When the activity
 * is created it builds the list, works out which id to post under, and fetches the chat. A
 * member's id is handed to Authenticate and the result comes back through onEncrypted, while a
 * guest posts under id "0" with a stored temporary name. Each successful post clears the list and
 * fetches the whole chat again, and a failed request reveals a refresh button that retries the
 * fetch. Requests are tagged with the fragment so onDestroyView can cancel those still queued.
 */
package ked.ai.android.fragment.drawer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.adapter.GlobalChatAdapter;
import ked.ai.android.model.globalchat.GlobalChatContainer;
import ked.ai.android.model.globalchat.GlobalChatModel;
import ked.ai.android.model.globalchat.PostGlobalChatContainer;
import ked.ai.android.utils.Authenticate;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;
import ked.ai.android.utils.VolleyErrorHelper;

public class GlobalChatFragment extends ListFragment implements
		View.OnClickListener, Authenticate.OnEncryptedListener {

	private final String TAG = GlobalChatFragment.class.getSimpleName();

	private TextView empty;
	private Button btnRefresh, btnChatSend;
	private EditText txtChat;
	private ProgressBar pb;
	private int random_id;
	/**
	 * encrypt_user_id is null until onEncrypted sets it for a member, or "0" for a guest, and
	 * onClick will not post while it is null.
	 */
	private String encrypt_user_id, user_id, temp_name;
	/**
	 * Backing list shared by the adapter and both response listeners. It is cleared and refilled
	 * in place, so the adapter keeps the same reference.
	 */
	private ArrayList<GlobalChatModel> arrGlobalChat;
	private GlobalChatAdapter gca;
	private RequestQueue mRequestQueue;
	private String errorMsg, params;
	private Authenticate encrypt;
	private SessionManager session;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_globalchat,
				container, false);

		empty = (TextView) rootView.findViewById(android.R.id.empty);
		btnRefresh = (Button) rootView.findViewById(R.id.refreshView);
		// The button stays hidden until a request fails, and INVISIBLE keeps its space in the
		// layout.
		btnRefresh.setVisibility(View.INVISIBLE);

		pb = (ProgressBar) rootView.findViewById(R.id.loading);
		pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(
				getActivity()).sectionsCount(6)
				.interpolator(new AccelerateInterpolator()).build());
		btnChatSend = (Button) rootView.findViewById(R.id.btnChatSend);
		txtChat = (EditText) rootView.findViewById(R.id.txtChat);
		txtChat.requestFocus();
		btnChatSend.setOnClickListener(this);

		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(null);
		// The list scrolls to the bottom whenever its data changes, so the newest messages stay in
		// view after each reload.
		getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		session = new SessionManager(getActivity());

		// get user id
		user_id = session.getUserDetails().get("user_id");

		// A missing or empty user id is treated as a guest.
		if (user_id != null && !user_id.isEmpty()) {

			encrypt = new Authenticate(getActivity(), this);

			try {
				// The encrypted id comes back through onEncrypted. If encrypt throws, the
				// exception is only printed.
				encrypt.encrypt(user_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// get temp name
			temp_name = session.getUserDetails().get(
					SessionManager.KEY_TEMP_USER_NAME);
			// The sentinel "0" tells postMessage to send temp_name along with the id.
			encrypt_user_id = "0";
		}

		arrGlobalChat = new ArrayList<GlobalChatModel>();

		gca = new GlobalChatAdapter(getActivity(), arrGlobalChat);
		setListAdapter(gca);

		// The scale-in wrapper replaces gca as the list's adapter, but the listeners still notify
		// gca directly when the data changes.
		AnimationAdapter animAdapter = new ScaleInAnimationAdapter(gca);
		animAdapter.setAbsListView(getListView());
		setListAdapter(animAdapter);

		mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		loadGlobalChat();
	}

	@Override
	public void onClick(View v) {

		CharSequence message = txtChat.getText();

		if (encrypt_user_id == null) {
			// a member's id is still being encrypted, or its encryption failed
			Toast.makeText(getActivity(), "An error has occurred. Please try again.",
					Toast.LENGTH_SHORT).show();
		} else if (message.length() > 0) {

			// Empty text sends nothing. The field is cleared only after the server accepts the
			// post.
			postMessage(message, encrypt_user_id, temp_name);
		}

	}

	private void postMessage(CharSequence message, String user_id,
			String temp_name) {
		String url = "https://shop.example/api/v2/chat/new";
		HashMap<String, String> params = new HashMap<String, String>();
		// Both branches send user_id, and only the guest id "0" also sends temp_name, e.g.
		// {user_id=0, temp_name=..., message=hi}.
		if (!user_id.equals("0")) {
			params.put("user_id", user_id);
		} else {
			params.put("user_id", user_id);
			params.put("temp_name", temp_name);
		}

		params.put("message", message.toString());
		GsonRequest<PostGlobalChatContainer> myReq = new GsonRequest<PostGlobalChatContainer>(
				Request.Method.POST, url, PostGlobalChatContainer.class,
				params, successPostGlobalChatListener(),
				errorPostGlobalChatListener());

		myReq.setShouldCache(false);
		// Tagging the request with the fragment lets onDestroyView cancel it through
		// cancelAll(this).
		myReq.setTag(this);
		mRequestQueue.add(myReq);
	}

	private Response.Listener<PostGlobalChatContainer> successPostGlobalChatListener() {
		return new Response.Listener<PostGlobalChatContainer>() {
			@Override
			public void onResponse(PostGlobalChatContainer response) {

				try {
					// Notify adapter that data is changed
					gca.notifyDataSetInvalidated();
					// Empty the edit text
					txtChat.setText("");
					// The response body is not read. Instead the list is emptied and the whole
					// chat is fetched again, so the new message appears.
					arrGlobalChat.clear();
					loadGlobalChat();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

	}

	private Response.ErrorListener errorPostGlobalChatListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a failed post, the error text goes in the empty view and the spinner is
				// hidden. The refresh button is then armed to retry the fetch, not the post.
				btnRefresh.setVisibility(View.VISIBLE);
				empty.setText("An Error Has Occurred");
				pb.setVisibility(View.GONE);
				errorMsg = VolleyErrorHelper
						.getMessage(error, getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();

				// Each error installs a new listener in place of any earlier one.
				btnRefresh.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						btnRefresh.setVisibility(View.INVISIBLE);
						pb.setVisibility(View.VISIBLE);
						loadGlobalChat();

					}
				});
			}
		};

	}

	private void loadGlobalChat() {
		// The last id is fixed, so every fetch sends the same query, ?last_id=1.
		String last_id = "1";
		params = "?last_id=" + last_id;

		String url = "https://shop.example/api/v2/chat" + params;
		GsonRequest<GlobalChatContainer> myReq = new GsonRequest<GlobalChatContainer>(
				Request.Method.GET, url, GlobalChatContainer.class,
				successGlobalChatListener(), errorGlobalChatListener());

		// Caching is off so each reload returns fresh messages rather than a stored response.
		myReq.setShouldCache(false);
		myReq.setTag(this);
		mRequestQueue.add(myReq);
	}

	private Response.Listener<GlobalChatContainer> successGlobalChatListener() {
		return new Response.Listener<GlobalChatContainer>() {

			@Override
			public void onResponse(GlobalChatContainer response) {

				GlobalChatModel gcm;

				try {

					// every load asks for the whole chat from the same last id
					arrGlobalChat.clear();
					// Each result is copied field by field into a new model. If getResults()
					// returns null, the call throws and the catch only prints it, which leaves the
					// list empty and the spinner showing.
					for (int i = 0; i < response.getResults().size(); i++) {

						gcm = new GlobalChatModel();

						gcm.setAgo(response.getResults().get(i).getAgo());
						gcm.setAvatar(response.getResults().get(i).getAvatar());
						gcm.setCreated_at(response.getResults().get(i)
								.getCreated_at());
						gcm.setId(response.getResults().get(i).getId());
						gcm.setName(response.getResults().get(i).getName());
						gcm.setMessage(response.getResults().get(i)
								.getMessage());

						arrGlobalChat.add(gcm);

					}

					// The spinner is hidden only after all rows are added.
					pb.setVisibility(View.GONE);
					gca.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

	}

	private Response.ErrorListener errorGlobalChatListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed fetch is handled the same way as a failed post, and the refresh button
				// retries this fetch.
				btnRefresh.setVisibility(View.VISIBLE);
				empty.setText("An Error Has Occurred");
				pb.setVisibility(View.GONE);
				errorMsg = VolleyErrorHelper
						.getMessage(error, getActivity());
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();

				btnRefresh.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						btnRefresh.setVisibility(View.INVISIBLE);
						pb.setVisibility(View.VISIBLE);
						loadGlobalChat();

					}
				});
			}
		};

	}

	@Override
	public void onEncrypted(String encrypted) {
		// A non-null value lets onClick post under the member's id.
		encrypt_user_id = encrypted;
	}

	@Override
	public void onDestroyView() {
		// Cancels queued requests tagged with this fragment before its views are released, so
		// their listeners are not delivered afterwards.
		mRequestQueue.cancelAll(this);
		super.onDestroyView();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		// Every chat row gets the same menu, and only copy_content is handled below.
		inflater.inflate(R.menu.profile_context_menu, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.copy_content:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			GlobalChatModel chat_message = (GlobalChatModel) getListAdapter()
					.getItem(info.position);
			ClipboardManager clipboard = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);

			// The sender's name labels the clip and also prefixes the copied text, e.g. "hi" from
			// a sender named "shop1" is copied as "shop1: hi".
			ClipData clip = ClipData.newPlainText(chat_message.getName(),
					chat_message.getName() + ": " + chat_message.getMessage());

			clipboard.setPrimaryClip(clip);

			Toast.makeText(getActivity(), "Text copied", Toast.LENGTH_SHORT)
					.show();
			return true;
		default:
			// Any other item falls through to the default handling.
			return super.onContextItemSelected(item);

		}
	}

}
