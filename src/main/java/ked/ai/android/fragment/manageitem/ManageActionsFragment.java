/*
 * Offers two actions on the managed item: sharing a link to it and deleting it after confirmation.
 * A confirmed delete passes item_id to Authenticate. onEncrypted then shows a blocking progress
 * dialog and queues a POST with the result on the app's shared Volley queue. The success listener
 * toasts the server's results text and calls the host's onDeletedItem; the error listener toasts a
 * message. The host must be a ManageItemActivity that implements OnDeletedItemListener.
 */
package ked.ai.android.fragment.manageitem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.ManageItemActivity;
import ked.ai.android.model.itemdetails.DeleteItemContainer;
import ked.ai.android.utils.Authenticate;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class ManageActionsFragment extends Fragment implements View.OnClickListener, Authenticate.OnEncryptedListener
{

    private Button btnShare, btnDelete;
    private String item_id, user_id;

    // Progress Dialog
    private ProgressDialog pd;
    private static final String TAG = ManageActionsFragment.class.getSimpleName();

    Authenticate encrypt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_manage_actions,
                container, false);

        btnDelete = (Button) rootView.findViewById(R.id.btnDeleteItem);
        btnShare = (Button) rootView.findViewById(R.id.btnShareItem);

        btnDelete.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        // Made once per view and used only by the delete flow: pd is shown in onEncrypted and
        // dismissed by either Volley listener.
        encrypt = new Authenticate(getActivity(), this);
        pd = new ProgressDialog(getActivity());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a ManageItemActivity, or this cast throws ClassCastException; the ids
        // are available only from this point on.
        item_id = ((ManageItemActivity) getActivity()).getItem_id();
        user_id = ((ManageItemActivity) getActivity()).getUser_id();

    }

    public static interface OnDeletedItemListener {

        public void onDeletedItem();
    }

    OnDeletedItemListener dListener;

    @Override
    public void onAttach (Activity activity){
        super.onAttach(activity);

        //Verify that the host activity implements the callback interface
        try
        {
            //Instantiate the listener so we can send events to the host
            dListener = (OnDeletedItemListener) activity;
        }
        catch (ClassCastException e)
        {
            //The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + "Must implement OnDeletedItemListener");
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {

            case R.id.btnShareItem:
                // Shares plain text whose subject is the app name plus " Item #" and the id, and
                // whose body is the item's web link: for item 42 the subject ends in " Item #42"
                // and the link ends in "/42".
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Item #" + item_id);
                String shareBody = "http://shop.example/" + item_id;
                sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share This Item"));

                break;

            case R.id.btnDeleteItem:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Alert");
                builder.setMessage("Are you sure to delete this item?");
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The delete request is not sent here; Authenticate's result arrives in
                        // onEncrypted, which sends it.
                        try {
                            encrypt.encrypt(item_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only closes the dialog, and nothing is sent.
                        return;
                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * Runs with the result of encrypt(item_id) from the confirm button, so each confirmed delete
     * sends one request.
     */
    @Override
    public void onEncrypted(String encrypted) {

        // Showing progress dialog
        pd.setMessage("Deleting...");
        pd.setIndeterminate(false);
        // Disable cancel response with 'false' value
        pd.setCancelable(false);
        // Display the progress dialog
        pd.show();

        String url = "http://shop.example/api/v2/item/delete";

        HashMap<String, String> params = new HashMap<String, String>();

        // The server receives the value from Authenticate under "item_id", not the raw id.
        params.put("item_id", encrypted);

        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

        GsonRequest<DeleteItemContainer> myReq = new GsonRequest<DeleteItemContainer>(
                Request.Method.POST,
                url,
                DeleteItemContainer.class,
                params,
                responseSuccessDelete(),
                responseErrorDelete());

        // Caching is off so each delete reaches the server.
        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
    }

    public Response.Listener<DeleteItemContainer> responseSuccessDelete() {
        return new Response.Listener<DeleteItemContainer>() {

            @Override
            public void onResponse(DeleteItemContainer deleteItemContainer) {
                try
                {
                    // The toast text is the results string of the parsed DeleteItemContainer; the
                    // host is notified before the progress dialog closes.
                    Toast.makeText(getActivity(), deleteItemContainer.getResults(), Toast.LENGTH_SHORT).show();
                    dListener.onDeletedItem();
                    pd.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    public Response.ErrorListener responseErrorDelete() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The progress dialog is closed first, then VolleyErrorHelper turns the error into
                // the text shown.
                pd.dismiss();
                String errorMsg = VolleyErrorHelper.getMessage(volleyError, getActivity());
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
