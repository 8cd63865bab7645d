/*
 * Logs a user in with a username and password and, on success, saves the returned profile as the
 * app session. The constructor shows a non-cancellable progress dialog at once. loadLoginTask
 * posts the credentials through the shared Volley queue. The success listener reads the profile
 * from a doubly nested results object, stores it through SessionManager, opens MainActivity and
 * finishes the calling screen, so the context must be an Activity. Network errors and unreadable
 * responses both end in the same incorrect-credentials toast.
 */
package ked.ai.android.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.activity.MainActivity;
import ked.ai.android.model.login.LoginContainer;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;

public class LoginTask {

    private static final String TAG = LoginTask.class.getSimpleName();

    private RequestQueue mRequestQueue;
    private ProgressDialog pd;
    SessionManager session;
    Context _context;

	/**
	 * These fields hold the profile read from the response until it is passed to
	 * createLoginSession; nothing else reads them.
	 */
	private String user_id;
    private String username;
    private String user_name;
    private String email;
    private String phone;
    private String address;
    private String postcode;
    private String country;
    private String bank_details;
    private String paypal;
    private String bitcoin_wallet_address;
    private String shop_name;
    private String shop_state;
    private String shop_desc;
    private String shop_namespace;
    private String shop_canvas;
    private String avatar;

    /**
     * Each callback path dismisses the dialog, because the user cannot cancel it.
     */
    public LoginTask(Context context) {
        this._context = context;
        // Progress Dialog object
        pd = new ProgressDialog(context);
        // Show progress dialog before making http request
        pd.setMessage("Logging In...");
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();
    }

	/**
	 * The password comes first and the username second, which is the reverse of the request's
	 * field order, so callers must pass them in this order.
	 */
	public void loadLoginTask(String encrypted_pass, String username){
        String url = "https://shop.example/api/v2/login";

        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", encrypted_pass);
        params.put("bp", "1");

        // Initialize the request queue
        mRequestQueue = MarketplaceApplication.getRequestQueue(_context);

        GsonRequest<LoginContainer> myReq = new GsonRequest<>(Request.Method.POST,
                url,
                LoginContainer.class,
                params,
                createMyReqSuccessListener(),
                createMyReqErrorListener());

        // Caching is off so that each login reaches the server and no stored answer is replayed.
        myReq.setShouldCache(false);

        mRequestQueue.add(myReq);
	}

	private Response.Listener<LoginContainer> createMyReqSuccessListener(){
		return new Response.Listener<LoginContainer>() {
			@Override
			public void onResponse(LoginContainer response) {
                // The profile sits two levels deep. A null at either level throws into the catch,
                // where it is reported as bad credentials.
                try {
                    user_id = response.getResults().getResults().getUser_id();
                    username = response.getResults().getResults().getUsername();
                    user_name = response.getResults().getResults().getName();
                    email = response.getResults().getResults().getEmail();
                    phone = response.getResults().getResults().getPhone();
                    address = response.getResults().getResults().getAddress();
                    postcode = response.getResults().getResults().getPostcode();
                    country = response.getResults().getResults().getCountry();
                    bank_details = response.getResults().getResults().getBank_details();
                    paypal = response.getResults().getResults().getPaypal();
                    bitcoin_wallet_address = response.getResults().getResults().getBitcoin_wallet_address();
                    shop_name = response.getResults().getResults().getShop_name();
                    shop_state = response.getResults().getResults().getShop_state();
                    shop_desc = response.getResults().getResults().getShop_desc();
                    shop_namespace = response.getResults().getResults().getShop_namespace();
                    shop_canvas = response.getResults().getResults().getShop_canvas();
                    avatar = response.getResults().getResults().getAvatar();

                    // Save session, go to main class
                    session = new SessionManager(_context);
                    // The session is keyed on the username echoed by the server, not on the
                    // argument. Unlike the social login, the paypal and bitcoin wallet values are
                    // filled from the response.
                    session.createLoginSession(username,
                            user_id,
                            shop_name,
                            user_name,
                            email,
                            phone,
                            address,
                            postcode,
                            country,
                            bank_details,
                            paypal,
                            bitcoin_wallet_address,
                            shop_state,
                            shop_desc,
                            shop_namespace,
                            shop_canvas,
                            avatar);
                    // The dialog is dismissed before the screen is finished, so it is not left on
                    // a closing window.
                    pd.dismiss();
                    Intent i = new Intent(_context, MainActivity.class);
                    _context.startActivity(i);
                    ((Activity) _context).finish();
                }catch (Exception e){
                    e.printStackTrace();
                    pd.dismiss();
                    Toast.makeText(_context, "Username/Password Incorrect", Toast.LENGTH_LONG).show();
                }
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the log separates a network failure from rejected credentials; the user
                // sees the same toast for both.
                Log.d(TAG, error.toString());
                pd.dismiss();
                Toast.makeText(_context, "Username/Password Incorrect", Toast.LENGTH_LONG).show();
            }
        };
    }
}
