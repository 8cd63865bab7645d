/*
 * Shows an edit form for one custom list, filled from the fragment arguments, and posts the
 * changes to the server. onCreateView reads the four vanity_* arguments into fields and the form.
 * onActivityCreated creates the parameter map and progress dialog, then asks Authenticate to
 * encrypt the list id; onEncrypted stores the value it is given. Tapping save builds the POST
 * parameters and queues the request, and the success and error listeners dismiss the progress
 * dialog and show a toast.
 */
package ked.ai.android.fragment.managelist;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import ked.ai.android.model.list.EditCustomListContainer;
import ked.ai.android.utils.Authenticate;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class ManageListEditFragment extends Fragment implements Authenticate.OnEncryptedListener, View.OnClickListener{

    /**
     * Original values from the arguments; onClick sends these in place of any field the user left
     * empty.
     */
    private String vanity_url;
    private String vanity_id;
    private String vanity_name;
    private String vanity_description;
    private EditText tvName, tvUrl, tvDescription;
    private ProgressDialog pd;
    /**
     * Form parameters for the edit POST, created once in onActivityCreated; each save overwrites
     * the same four keys.
     */
    private HashMap<String, String> params;
    private Button btnSave;

    private final String TAG = ManageListEditFragment.class.getSimpleName();

    /**
     * These keys name both the arguments read in onCreateView and the POST parameters built in
     * onClick.
     */
    private final String PARAM_VANITY_URL = "vanity_url";
    private final String PARAM_VANITY_NAME = "vanity_name";
    private final String PARAM_VANITY_DESCRIPTION = "vanity_description";
    private final String PARAM_VANITY_ID = "vanity_id";
    /**
     * Encrypted form of vanity_id, set by onEncrypted and sent as vanity_id instead of the plain
     * id; null until that callback has run.
     */
    private String encrypted_id;
    private Authenticate encrypt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflated with a null parent, so the root element's layout params are not resolved
        // against a container.
        View rootView =  inflater.inflate(R.layout.fragment_edit_list,
                null);
        tvUrl = (EditText) rootView.findViewById(R.id.tvListUrl);
        tvName = (EditText) rootView.findViewById(R.id.tvListName);
        tvDescription = (EditText) rootView.findViewById(R.id.tvListDescription);
        btnSave = (Button) rootView.findViewById(R.id.btnListSave);

        btnSave.setOnClickListener(this);

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle.
        vanity_id = getArguments().getString(PARAM_VANITY_ID);
        vanity_name = getArguments().getString(PARAM_VANITY_NAME);
        vanity_description = getArguments().getString(PARAM_VANITY_DESCRIPTION);
        vanity_url = getArguments().getString(PARAM_VANITY_URL);

        tvUrl.setText(vanity_url);
        tvName.setText(vanity_name);
        tvDescription.setText(vanity_description);

        // Lets onOptionsItemSelected receive the home (up) item.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){

        super.onActivityCreated(savedInstanceState);

        // params and pd are created here, and onClick uses both, so a save works only after the
        // activity has been created.
        params = new HashMap<String, String>();

        pd = new ProgressDialog(getActivity());

        encrypt = new Authenticate(getActivity(), this);

        try {

            // A failure here is printed and reported by toast, and encrypted_id keeps its current
            // value.
            encrypt.encrypt(vanity_id);

        } catch (Exception e) {

            e.printStackTrace();

            Toast.makeText(getActivity(), "An error has occurred. Please try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btnListSave:

                String new_url = tvUrl.getText().toString();
                String new_name = tvName.getText().toString();
                String new_description = tvDescription.getText().toString();

                // An empty field falls back to the original argument value. For example, clearing
                // the name field and saving sends the vanity_name the fragment was opened with.
                if(new_url.length() > 0)
                    params.put(PARAM_VANITY_URL, new_url);
                else
                    params.put(PARAM_VANITY_URL, vanity_url);

                if(new_name.length() > 0)
                    params.put(PARAM_VANITY_NAME, new_name);
                else
                    params.put(PARAM_VANITY_NAME, vanity_name);

                if(new_description.length() > 0)
                    params.put(PARAM_VANITY_DESCRIPTION, new_description);
                else
                    params.put(PARAM_VANITY_DESCRIPTION, vanity_description);

                // The id is sent in the encrypted form delivered to onEncrypted.
                params.put(PARAM_VANITY_ID, encrypted_id);

                // This only queues the request. The dialog shown below is dismissed by whichever
                // listener handles the response.
                saveEditList(params);

                pd.setMessage("Saving Info...");
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();

                break;
        }
    }

    /**
     * Posts params through the app-wide request queue and parses the reply as
     * EditCustomListContainer. Caching is off so every save reaches the server.
     */
    private void saveEditList(HashMap<String, String> params) {

        String url = "http://vanity.example/api/v2/user/vanity/edit";

        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
        GsonRequest<EditCustomListContainer> myReq = new GsonRequest<EditCustomListContainer>(
                Request.Method.POST, url, EditCustomListContainer.class, params,
                responseSuccessEdit(), responseErrorEdit());

        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);

    }

    /**
     * Success only confirms the save to the user; the response body is not read.
     */
    public Response.Listener<EditCustomListContainer>
    responseSuccessEdit() {
        return new Response.Listener<EditCustomListContainer>() {
            @Override
            public void onResponse(EditCustomListContainer response) {
                try {

                    Toast.makeText(getActivity(), "Successfully Saved", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * On failure the dialog is closed and the helper's message for the error is shown.
     */
    public Response.ErrorListener responseErrorEdit() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();

                String errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;
        switch (item.getItemId()){
            case android.R.id.home:
                // Up navigation pops the back stack, returning to the previously shown fragment.
                getFragmentManager().popBackStack();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    /**
     * Keeps the encrypted id for the next save.
     */
    @Override
    public void onEncrypted(String encrypted) {
        encrypted_id = encrypted;
    }

}
