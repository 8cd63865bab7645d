/*
 * Lets a signed-in user change their password through two chained POST requests. When Save is
 * tapped with both fields non-empty, the session's user id is first sent to an encryption
 * endpoint. The string that comes back is then posted, together with the current and new
 * passwords, to the change-password endpoint. One ProgressDialog is shown when the chain starts
 * and is dismissed by whichever callback ends it, on success or on error.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.model.ninja.NinjaContainer;
import ked.ai.android.model.settings.ChangePasswordContainer;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;

public class ChangePasswordFragment extends Fragment{
    private static final String TAG = ChangePasswordFragment.class.getSimpleName();

    private EditText etCurrentPw;
    private EditText etNewPw;
    private Button btnSave;

    /**
     * Shared by both request stages: it is shown in initEncryptUserId and stays up across the hop
     * to initSavePassword, and it is dismissed only by a callback that ends the chain.
     */
    private ProgressDialog pd;
    /**
     * Source of the user_id value that gets encrypted before every password change.
     */
    private SessionManager session;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_password, container, false);

        etCurrentPw = (EditText) rootView.findViewById(R.id.etCurrentPassword);
        etNewPw = (EditText) rootView.findViewById(R.id.etNewPassword);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        // Without this, onOptionsItemSelected is not called for the action bar's home button.
        setHasOptionsMenu(true);
        getActivity().getActionBar().setTitle(getResources().getString(R.string.settings_profile_password));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both objects need the host activity, so they are built here; the click listener is
        // attached after them, so a tap never reaches a null session or dialog.
        session = new SessionManager(getActivity());
        pd = new ProgressDialog(getActivity());

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked and nothing is trimmed, so a field holding a single
                // space counts as filled and is sent as is.
                if(!etCurrentPw.getText().toString().isEmpty() && !etNewPw.getText().toString().isEmpty()){
                    initEncryptUserId();
                }else{
                    Toast.makeText(getActivity(), "Field needs to be filled in", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * First stage: shows a non-cancelable dialog and posts the stored user_id under the key
     * "string". On success, the response's results string goes to initSavePassword. On failure,
     * the dialog is dismissed and only a log line records it; the user sees no message.
     */
    private void initEncryptUserId(){
        Log.d(TAG, "initEncryptUserId");
        pd.setMessage("Changing Password...");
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
                        // The dialog is deliberately left showing here; initSavePassword's
                        // callbacks dismiss it.
                        initSavePassword(encrypted_user_id);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pd.dismiss();
                Log.d(TAG, "Error on encrypting user id");
            }
        });

        // With caching off, each tap sends a new request instead of reusing an earlier response.
        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
    }

    /**
     * The text fields are read now, when the encrypted id arrives, not at tap time; edits made
     * while the first request was in flight are the ones sent.
     */
    private void initSavePassword(String encrypted_user_id){
        Log.d(TAG, "initSavePassword");
        String url = "https://api.example/api/v2/setting/change_password";

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", encrypted_user_id);
        params.put("current_password", etCurrentPw.getText().toString());
        params.put("new_password", etNewPw.getText().toString());

        // Only the set of key names is logged, not the values.
        Log.d(TAG, "param= " + params.keySet());

        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
        GsonRequest<ChangePasswordContainer> myReq = new GsonRequest<ChangePasswordContainer>(Request.Method.POST,
                url,
                ChangePasswordContainer.class,
                params,
                new Response.Listener<ChangePasswordContainer>() {
                    @Override
                    public void onResponse(ChangePasswordContainer response) {
                        // A non-empty results string is shown as the message; otherwise the errors
                        // string is shown. Either way the dialog is dismissed afterwards.
                        if(!response.getResults().isEmpty()){
                            Toast.makeText(getActivity(), response.getResults(), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(), response.getErrors(), Toast.LENGTH_SHORT).show();
                        }
                        pd.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "Error on changing password " );
                pd.dismiss();
            }
        });
        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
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
