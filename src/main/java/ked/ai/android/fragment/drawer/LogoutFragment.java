/*
 * Runs logout as a full-screen, untitled dialog: while its layout is shown it clears the Facebook
 * session token, reads the stored user_id and POSTs it to the logout endpoint. Only a successful
 * response clears the local session, dismisses the dialog and calls the host's onLogout; an error
 * just shows a toast and leaves the dialog open. The host activity must implement
 * OnLogoutListener.
 */
package ked.ai.android.fragment.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;

import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.model.logout.LogoutContainer;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;

public class LogoutFragment extends DialogFragment {
	private OnLogoutListener mListener;
	private static final String TAG = LogoutFragment.class.getSimpleName();
	private SessionManager session;

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// The window feature must be requested before setContentView, or the call throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.fragment_logout);
		dialog.show();

		Session fbSession = new Session(getActivity());
		fbSession.closeAndClearTokenInformation();
		
		// The stored user_id is the only POST parameter, and the request is sent each time this
		// dialog is created.
		session = new SessionManager(getActivity());
		String user_id =  session.getUserDetails().get("user_id");
		
		logoutTask(user_id);

		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnLogoutListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "Must implement OnLogoutListener");
		}
	}

	public interface OnLogoutListener {
		public void onLogout();
	}

	private void logoutTask(String user_id) {
		RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
		final HashMap<String, String> param = new HashMap<>();
		param.put("user_id", user_id);
		String url = "http://shop.example/api/v2/logout";
		GsonRequest<LogoutContainer> myReq = new GsonRequest<>(
				Request.Method.POST, url, LogoutContainer.class, param,
				createMyReqSuccessListener(), createMyReqErrorListener());

		myReq.setShouldCache(false);
		mRequestQueue.add(myReq);

	}

	private Response.Listener<LogoutContainer> createMyReqSuccessListener() {
		return new Response.Listener<LogoutContainer>() {
			@Override
			public void onResponse(LogoutContainer response) {
				try {
					// The local session is cleared and the dialog dismissed before the host is
					// told, so onLogout runs after both.
					session.logoutUser();
					dismiss();
					mListener.onLogout();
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
				// Failure leaves the local session and the dialog as they are, though the Facebook
				// token was already cleared.
				Toast.makeText(getActivity(), "Logout failed",
						Toast.LENGTH_SHORT).show();
			}
		};
	}
}
