/*
 * Signs a user in with a Facebook id and, if the server rejects that, registers the id as a new
 * account and signs in with the result. The constructor shows a blocking progress dialog at once,
 * and loadLoginSocial then posts the id through the app's shared Volley queue. On success, the
 * profile fields from either response are copied into this object, written to SessionManager, and
 * MainActivity replaces the calling screen. A login error clears the Facebook token cache and
 * chains into registerSocial, which reuses the name and email stored by loadLoginSocial. A
 * registration error ends the chain with a toast.
 */
package ked.ai.android.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;

import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.MainActivity;
import ked.ai.android.model.login.LoginSocialContainer;
import ked.ai.android.model.login.RegisterSocialContainer;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;

/**
 * Each instance carries one attempt: fields written by loadLoginSocial are read later by the error
 * path, and the single dialog is shared by both requests. The context must be an Activity, because
 * the success paths cast it to finish it.
 */
public class LoginSocialTask {

    private static final String TAG = LoginSocialTask.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private ProgressDialog pd;
    private Context _context;
    SessionManager session;

    /**
     * Profile values are filled from the server response before being handed to the session.
     * shop_name, username and email are set first from the caller's arguments so that the
     * registration fallback can send them.
     */
    private String user_id;
    private String user_name;
    private String shop_name;
    private String username;
    private String email;
    private String phone;
    private String address;
    private String postcode;
    private String country;
    private String bank_details;
    private String paypal;
    private String bitcoin_wallet_address;
    private String shop_state;
    private String shop_desc;
    private String shop_namespace;
    private String shop_canvas;
    private String avatar;

    /**
     * The dialog cannot be cancelled, so it stays up from construction until a callback dismisses
     * it; each callback path below calls dismiss.
     */
    public LoginSocialTask(Context context) {
        this._context = context;
        // Progress Dialog object
        pd = new ProgressDialog(context);
        // Show progress dialog before making http request
        pd.setMessage("Loading...");
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * Only fb_id is posted here, but all three arguments are kept in fields for the registration
     * fallback. Note that name is stored in shop_name and fb_id in username.
     */
    public void loadLoginSocial(String fb_id, String name, String email){
        shop_name = name;
        username = fb_id;
        this.email = email;
        String url = "https://shop.example/api/v2/login/social";

        HashMap<String, String> params = new HashMap<>();
        params.put("fb_id", fb_id);

        // Initialize the request queue
        mRequestQueue = MarketplaceApplication.getRequestQueue(_context);

        GsonRequest<LoginSocialContainer> myReq = new GsonRequest<>(Request.Method.POST,
                url,
                LoginSocialContainer.class,
                params,
                createMyReqSuccessListener(fb_id),
                createMyReqErrorListener());

        // The login answer is never stored in or served from Volley's cache, so each attempt
        // reaches the server.
        myReq.setShouldCache(false);

        mRequestQueue.add(myReq);
    }

    private Response.Listener<LoginSocialContainer> createMyReqSuccessListener(final String fb_id) {
        return new Response.Listener<LoginSocialContainer>() {
            @Override
            public void onResponse(LoginSocialContainer response) {
                // Any exception while reading the body, for example a null results object, lands
                // in the catch. That case is treated as a failed attempt with a toast and does not
                // fall back to registration.
                try {
                    user_id = response.getResults().getUser_id();
                    shop_name = response.getResults().getShop_name();
                    user_name = response.getResults().getName();
                    email = response.getResults().getEmail();
                    phone = response.getResults().getPhone();
                    address = response.getResults().getAddress();
                    postcode = response.getResults().getPostcode();
                    country = response.getResults().getCountry();
                    bank_details = response.getResults().getBank_details();
                    shop_state = response.getResults().getShop_state();
                    shop_desc = response.getResults().getShop_desc();
                    shop_namespace = response.getResults().getShop_namespace();
                    shop_canvas = response.getResults().getShop_canvas();
                    avatar = response.getResults().getAvatar();

                    // Save session, go to main class
                    session = new SessionManager(_context);
                    // The argument order matches LoginTask's call. The two empty strings sit where
                    // LoginTask passes paypal and the bitcoin wallet address, which a social login
                    // does not receive.
                    session.createLoginSession(fb_id,
                            user_id,
                            shop_name,
                            user_name,
                            email,
                            phone,
                            address,
                            postcode,
                            country,
                            bank_details,
                            "",
                            "",
                            shop_state,
                            shop_desc,
                            shop_namespace,
                            shop_canvas,
                            avatar);
                    // The dialog is dismissed before the activity is finished, so it is not left
                    // attached to a closing window.
                    pd.dismiss();
                    Intent i = new Intent(_context, MainActivity.class);
                    _context.startActivity(i);
                    ((Activity) _context).finish();
                }catch (Exception e){
                    e.printStackTrace();
                    pd.dismiss();
                    Toast.makeText(_context, "There was an error on social login. Please register/login normally.", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Social login failed, fall back to registering the Facebook account
                Session fbSession = new Session(_context);
                fbSession.closeAndClearTokenInformation();
                // The dialog is dismissed here and shown again by registerSocial with a new
                // message.
                pd.dismiss();
                // username still holds the fb_id, and email still holds the address given to
                // loadLoginSocial, because the login success listener never ran to overwrite them.
                registerSocial(username, email);
            }
        };
    }

    /**
     * Sends the Facebook id as both fb_id and username, with the provider name taken from string
     * resources.
     */
    private void registerSocial(final String fb_id, final String email){


        String url = "https://shop.example/api/v2/register/social";
        pd.setMessage("Registering Facebook account...");
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("fb_id", fb_id);
        params.put("social_provider", _context.getResources().getString(R.string.param_soc_provider_fb));
        params.put("username", fb_id);
        // shop_name still holds the name argument of loadLoginSocial at this point, since the
        // failed login did not replace it.
        params.put("name", shop_name);
        params.put("email", email);
        params.put("bypass", "1");

        // Initialize the request queue
        mRequestQueue = MarketplaceApplication.getRequestQueue(_context);

        GsonRequest<RegisterSocialContainer> myReq = new GsonRequest<>(Request.Method.POST,
                url,
                RegisterSocialContainer.class,
                params,
                registerSocialSuccessListener(fb_id),
                registerSocialErrorListener());

        myReq.setShouldCache(false);

        mRequestQueue.add(myReq);
    }

    /**
     * This listener does the same copying as the login listener but reads RegisterSocialContainer.
     * A failure here only shows a toast; there is no further fallback.
     */
    private Response.Listener<RegisterSocialContainer> registerSocialSuccessListener(final String fb_id) {
        return new Response.Listener<RegisterSocialContainer>() {
            @Override
            public void onResponse(RegisterSocialContainer response) {
                try {
                    user_id = response.getResults().getUser_id();
                    shop_name = response.getResults().getShop_name();
                    user_name = response.getResults().getName();
                    email = response.getResults().getEmail();
                    phone = response.getResults().getPhone();
                    address = response.getResults().getAddress();
                    postcode = response.getResults().getPostcode();
                    country = response.getResults().getCountry();
                    bank_details = response.getResults().getBank_details();
                    shop_state = response.getResults().getShop_state();
                    shop_desc = response.getResults().getShop_desc();
                    shop_namespace = response.getResults().getShop_namespace();
                    shop_canvas = response.getResults().getShop_canvas();
                    avatar = response.getResults().getAvatar();

                    session = new SessionManager(_context);
                    // The empty strings again fill the paypal and bitcoin wallet positions.
                    session.createLoginSession(fb_id,
                            user_id,
                            shop_name,
                            user_name,
                            email,
                            phone,
                            address,
                            postcode,
                            country,
                            bank_details,
                            "",
                            "",
                            shop_state,
                            shop_desc,
                            shop_namespace,
                            shop_canvas,
                            avatar);
                    pd.dismiss();
                    Intent i = new Intent(_context, MainActivity.class);
                    _context.startActivity(i);
                    ((Activity) _context).finish();
                }catch (Exception e){
                    e.printStackTrace();
                    pd.dismiss();
                    Toast.makeText(_context, "There was an error on social login. Please register/login normally.", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * This is the end of the chain. The token cache is cleared again, so a later attempt starts
     * without a cached Facebook token, and the user is told to use the normal login.
     */
    private Response.ErrorListener registerSocialErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Session fbSession = new Session(_context);
                fbSession.closeAndClearTokenInformation();
                Toast.makeText(_context, "There was an error on social login. Please register/login normally.", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        };
    }


}
