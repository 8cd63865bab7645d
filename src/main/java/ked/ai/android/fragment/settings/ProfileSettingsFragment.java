/*
 * Profile settings screen that loads the signed-in user's stored details into thirteen input
 * fields and posts edits back to the server. On start, the stored shop phone is sent to a
 * decryption endpoint; the result fills the phone field, and every other field comes straight from
 * the session. Saving runs a chain of calls: encrypt the user id, check the required fields and
 * post the form, then fetch the settings back and rewrite the session from them, which reloads the
 * form. One ProgressDialog covers each chain and is dismissed by the callback that finishes it.
 * The Save button gets its listener only after the form has been filled.
 */
package ked.ai.android.fragment.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.model.ninja.NinjaContainer;
import ked.ai.android.model.settings.SettingsContainer;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;

public class ProfileSettingsFragment extends Fragment{

    private static final String TAG = ProfileSettingsFragment.class.getSimpleName();

    /**
     * Grouped as contact, address, shop and payment inputs. Each one is filled from the session in
     * initPreFillSettings and read back in initSubmitToServer.
     */
    private EditText etProfileName, etProfileEmail, etProfilePhone, etProfileAddress,
            etProfileState, etProfilePostcode, etProfileCountry, etProfileNamespace,
            etProfileShopName, etProfileShopDescription, etProfileBankDetails,
            etProfilePaypal, etProfileBitcoin;

    private Button btnSave;

    /**
     * Shared across every request stage; each chain shows it once and relies on its last callback
     * to dismiss it.
     */
    private ProgressDialog pd;
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_profile, container, false);

        etProfileName = (EditText) rootView.findViewById(R.id.etProfileName);
        etProfileEmail = (EditText) rootView.findViewById(R.id.etProfileEmail);
        etProfilePhone = (EditText) rootView.findViewById(R.id.etProfilePhone);

        etProfileAddress = (EditText) rootView.findViewById(R.id.etProfileAddress);
        etProfileState = (EditText) rootView.findViewById(R.id.etProfileState);
        etProfilePostcode = (EditText) rootView.findViewById(R.id.etProfilePostcode);
        etProfileCountry = (EditText) rootView.findViewById(R.id.etProfileCountry);

        etProfileNamespace = (EditText) rootView.findViewById(R.id.etProfileNamespace);
        etProfileShopName = (EditText) rootView.findViewById(R.id.etProfileShopName);
        etProfileShopDescription = (EditText) rootView.findViewById(R.id.etProfileShopDescription);

        etProfileBankDetails = (EditText) rootView.findViewById(R.id.etProfileBankDetails);
        etProfilePaypal = (EditText) rootView.findViewById(R.id.etProfilePaypal);
        etProfileBitcoin = (EditText) rootView.findViewById(R.id.etProfileBitcoin);

        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        setHasOptionsMenu(true);
        getActivity().getActionBar().setTitle(getResources().getString(R.string.settings_profile_settings));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both need the host activity, which is why they are built here rather than in
        // onCreateView.
        session = new SessionManager(getActivity());
        pd = new ProgressDialog(getActivity());

        // Loading starts as soon as the activity exists. Until the decrypt call returns, the form
        // stays empty and Save has no listener.
        initDecryptPhone();
    }

    /**
     * Posts the stored shop_phone under the key "string" and passes the decrypted result to
     * initPreFillSettings. It also runs again after a successful save, so the form re-reads the
     * refreshed session. If it fails, the fields stay blank and Save never gets a listener, so
     * nothing can be submitted.
     */
    private void initDecryptPhone(){
        Log.d(TAG, "initDecryptPhone");

        pd.setMessage("Loading Settings...");
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();

        String url = "https://api.example/api/v2/test_decryption";

        HashMap<String, String> params = new HashMap<>();
        params.put("string", session.getUserDetails().get("shop_phone"));

        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
        GsonRequest<NinjaContainer> myReq = new GsonRequest<NinjaContainer>(Request.Method.POST,
                url,
                NinjaContainer.class,
                params,
                new Response.Listener<NinjaContainer>() {
                    @Override
                    public void onResponse(NinjaContainer response) {
                        String decrypted = response.getResults();
                        // The dialog is dismissed before pre-filling because this is the last
                        // network step of the loading chain.
                        pd.dismiss();
                        initPreFillSettings(decrypted);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "Error on decrypting phone");
                pd.dismiss();
                Toast.makeText(getActivity(), "Error on Loading Settings", Toast.LENGTH_SHORT).show();
            }
        });

        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
    }

    /**
     * Only the phone field uses the decrypted value; every other field takes its value from
     * session.getUserDetails() under the key named on its line. So the stored shop_phone string
     * itself is never put into the form.
     */
    private void initPreFillSettings(String decrypted_phone){
        Log.d(TAG, "initPreFillSettings");

        String user_name = session.getUserDetails().get("name");
        String user_email = session.getUserDetails().get("shop_email");
        String user_address = session.getUserDetails().get("shop_address");
        String shop_state = session.getUserDetails().get("shop_state");
        String shop_postcode = session.getUserDetails().get("shop_postcode");
        String shop_country = session.getUserDetails().get("shop_country");
        String shop_namespace = session.getUserDetails().get("shop_namespace");
        String shop_name = session.getUserDetails().get("shop_name");
        String shop_desc = session.getUserDetails().get("shop_desc");
        String bank_details = session.getUserDetails().get("bank_details");
        String paypal = session.getUserDetails().get("paypal");
        String bitcoin_wallet_address = session.getUserDetails().get("bitcoin_wallet_address");

        etProfileName.setText(user_name);
        etProfileEmail.setText(user_email);
        etProfilePhone.setText(decrypted_phone);

        etProfileAddress.setText(user_address);
        etProfileState.setText(shop_state);
        etProfilePostcode.setText(shop_postcode);
        etProfileCountry.setText(shop_country);

        etProfileNamespace.setText(shop_namespace);
        etProfileShopName.setText(shop_name);
        etProfileShopDescription.setText(shop_desc);

        etProfileBankDetails.setText(bank_details);
        etProfilePaypal.setText(paypal);
        etProfileBitcoin.setText(bitcoin_wallet_address);

        // Attaching the listener only after the fields are filled stops Save from submitting an
        // empty form before loading ends. Each reload calls setOnClickListener again, which
        // replaces the earlier listener rather than adding a second one.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initEncryptUserId();
            }
        });
    }

    /**
     * Starts the save chain with the "Saving Settings.." dialog. That dialog stays up through
     * initSubmitToServer and initSaveSettings until initStoreLocal's listeners, or a failure along
     * the way, dismiss it.
     */
    private void initEncryptUserId(){
        Log.d(TAG, "initEncryptUserId");

        pd.setMessage("Saving Settings..");
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();

        String url = "https://api.example/api/v2/test_encryption";

        HashMap<String, String> params = new HashMap<>();
        params.put("string", session.getUserDetails().get("user_id"));

        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
        GsonRequest<NinjaContainer> myReq = new GsonRequest<NinjaContainer>(Request.Method.POST,
                url,
                NinjaContainer.class,
                params,
                new Response.Listener<NinjaContainer>() {
                    @Override
                    public void onResponse(NinjaContainer response) {
                        String encrypted_user_id = response.getResults();
                        initSubmitToServer(encrypted_user_id);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pd.dismiss();
                Log.d(TAG, "Error on encrypting user id");
            }
        });

        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
    }

    /**
     * Reads all thirteen fields, but only name, email, namespace, shop name and description must
     * be non-empty. For example, a blank phone passes and is sent as an empty string. A blank shop
     * name instead shows a toast and dismisses the dialog, ending the chain with the user id
     * encrypted but nothing saved.
     */
    private void initSubmitToServer(String encrypted_user_id){
        Log.d(TAG, "initSubmitToServer");

        final String update_user_name = etProfileName.getText().toString();
        final String update_user_email = etProfileEmail.getText().toString();
        final String update_user_phone = etProfilePhone.getText().toString();

        final String update_user_address = etProfileAddress.getText().toString();
        final String update_shop_state = etProfileState.getText().toString();
        final String update_shop_postcode = etProfilePostcode.getText().toString();
        final String update_shop_country = etProfileCountry.getText().toString();

        final String update_shop_namespace = etProfileNamespace.getText().toString();
        final String update_shop_name = etProfileShopName.getText().toString();
        final String update_shop_desc = etProfileShopDescription.getText().toString();

        final String update_bank_details = etProfileBankDetails.getText().toString();
        final String update_paypal = etProfilePaypal.getText().toString();
        final String update_bitcoin_wallet_address = etProfileBitcoin.getText().toString();


        // Emptiness is the only check; values are not trimmed or validated further.
        if(!update_user_name.isEmpty() && !update_user_email.isEmpty() && !update_shop_namespace.isEmpty() &&
                !update_shop_name.isEmpty() && !update_shop_desc.isEmpty()){

            // These keys are the field names sent to the server. Address, postcode and country
            // lose the shop_ prefix they carry in the session, while shop_state keeps it.
            HashMap<String, String> settingParam = new HashMap<>();
            settingParam.put("user_id", encrypted_user_id);
            settingParam.put("name", update_user_name);
            settingParam.put("email", update_user_email);
            settingParam.put("phone", update_user_phone);
            settingParam.put("address", update_user_address);
            settingParam.put("shop_state", update_shop_state);
            settingParam.put("postcode", update_shop_postcode);
            settingParam.put("country", update_shop_country);
            settingParam.put("shop_namespace", update_shop_namespace);
            settingParam.put("shop_name", update_shop_name);
            settingParam.put("shop_desc", update_shop_desc);
            settingParam.put("bank_details", update_bank_details);
            settingParam.put("paypal", update_paypal);
            settingParam.put("bitcoin_wallet_address", update_bitcoin_wallet_address);

            // The encrypted id is also passed on its own so initStoreLocal can reuse it without
            // encrypting again.
            initSaveSettings(settingParam, encrypted_user_id);
        }else{
            Toast.makeText(getActivity(), "Some fields need to be filled", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        }
    }

    /**
     * A plain StringRequest whose response body is ignored: any success response moves straight on
     * to re-fetching settings with the same encrypted id. The anonymous subclass supplies both the
     * form fields and the request headers.
     */
    private void initSaveSettings(final HashMap<String, String> params, final String encrypted_user_id){
        Log.d(TAG, "initSaveSettings");

        String url = "https://api.example/api/v2/setting/set";

        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                initStoreLocal(encrypted_user_id);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Error on Saving Settings", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the POST body of the request.
                return  params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }
        };
        sr.setShouldCache(false);
        mRequestQueue.add(sr);
    }

    /**
     * Third stage: posts the encrypted id to fetch the saved settings back as a SettingsContainer.
     * Its handlers come from the two factory methods below.
     */
    private void initStoreLocal(String encrypted_user_id){
        Log.d(TAG, "initStoreLocal");

        String url = "https://api.example/api/v2/setting";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", encrypted_user_id);

        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
        GsonRequest<SettingsContainer> myReq = new GsonRequest<SettingsContainer>(Request.Method.POST,
                url,
                SettingsContainer.class,
                params,
                settingsSuccessListener(),
                settingsErrorListener());
        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
    }

    /**
     * Copies every value from the response's results into the session through createLoginSession,
     * shows "Settings Saved", then calls initDecryptPhone. That call shows the dialog again and
     * refills the form from the new session values. Any exception here, for example a missing
     * results object, is reported as a save error, even though the server save had already
     * succeeded.
     */
    private Response.Listener<SettingsContainer> settingsSuccessListener(){
        return new Response.Listener<SettingsContainer>() {
            @Override
            public void onResponse(SettingsContainer response) {
                try{
                    String user_id = response.getResults().getUser_id();
                    //user_name
                    String username = response.getResults().getUsername();
                    String user_name = response.getResults().getName();
                    String email = response.getResults().getEmail();
                    String phone = response.getResults().getPhone();

                    String address = response.getResults().getAddress();
                    String postcode = response.getResults().getPostcode();
                    String country = response.getResults().getCountry();

                    String bank_details = response.getResults().getBank_details();
                    String paypal = response.getResults().getPaypal();
                    String bitcoin_wallet_address = response.getResults().getBitcoin_wallet_address();

                    //user_shop
                    String shop_name = response.getResults().getShop_name();
                    String shop_state = response.getResults().getShop_state();
                    String shop_desc = response.getResults().getShop_desc();
                    String shop_namespace = response.getResults().getShop_namespace();
                    // Neither shop_canvas nor avatar has a field in the form; they are read here
                    // so the session receives them along with the edited values.
                    String shop_canvas = response.getResults().getShop_canvas();

                    String avatar = response.getResults().getAvatar();
                    // Arguments are positional strings: username comes before user_id, and the
                    // order must match createLoginSession's parameters exactly. Swapping any two
                    // still compiles but stores the values under the wrong names.
                    session.createLoginSession(username, user_id, shop_name,
                            user_name, email, phone,
                            address, postcode, country, bank_details, paypal, bitcoin_wallet_address,
                            shop_state, shop_desc, shop_namespace, shop_canvas, avatar);
                    Toast.makeText(getActivity(), "Settings Saved", Toast.LENGTH_SHORT).show();
                    pd.dismiss();

                    // Runs only after the session has been rewritten, so the decrypt request uses
                    // the phone the server just returned.
                    initDecryptPhone();
                }catch (Exception e){
                    e.printStackTrace();
                    pd.dismiss();
                    Toast.makeText(getActivity(), "Error on Saving Settings", Toast.LENGTH_SHORT).show();
                }

            }
        };
    }

    /**
     * Only logs and dismisses the dialog; the user sees no message, and the form keeps what was
     * typed.
     */
    private Response.ErrorListener settingsErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error on Storing to local preference");
                pd.dismiss();
            }
        };
    }

    /**
     * Home pops this fragment off the activity's back stack; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
