/*
 * Lets a user edit an item handed over in the intent and posts the changes to the server. onCreate
 * fills the text fields and spinners from the ItemDetailContainer extra, then starts encrypting
 * the item id through Authenticate, which hands the result back to onEncrypted. The spinner
 * callbacks keep item_type and item_condition current. The save button gathers every field into a
 * form map, queues a POST on the shared Volley queue and shows a blocking progress dialog. Either
 * response listener dismisses the dialog, but only a success closes the screen.
 */
package ked.ai.android.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.model.itemdetails.EditItemDetailsContainer;
import ked.ai.android.model.itemdetails.ItemDetailContainer;
import ked.ai.android.utils.Authenticate;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class EditItemDetailsActivity extends FragmentActivity implements Authenticate.OnEncryptedListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final String TAG = EditItemDetailsActivity.class.getSimpleName();

    private ProgressDialog pd;
    private ItemDetailContainer itemDetails;
    private Spinner spItemType, spItemCondition;
    private TextView tvItemId, tvItemName, tvItemDescription, tvItemPrice, tvItemTags;
    private Button btnSave;

    Authenticate encrypt;

    /**
     * Set only by onItemSelected and onEncrypted, so each stays null until its callback has run,
     * and onClick sends whatever value it holds at that moment.
     */
    private String item_type, item_condition, encrypted_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_manage_edit_details);

        ActionBar actionBar = getActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Edit Item");
        }

        pd = new ProgressDialog(this);

        tvItemId = (TextView) findViewById(R.id.txtItemId);
        tvItemName = (TextView) findViewById(R.id.txtItemName);
        tvItemDescription = (TextView) findViewById(R.id.txtItemDescription);
        tvItemPrice = (TextView) findViewById(R.id.txtItemPrice);
        tvItemTags = (TextView) findViewById(R.id.txtItemTags);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        spItemType = (Spinner) findViewById(R.id.spItemType);
        spItemType.setOnItemSelectedListener(this);

        spItemCondition = (Spinner) findViewById(R.id.spItemCondition);
        spItemCondition.setOnItemSelectedListener(this);

        // The extra is read with no null check, so the launching intent must supply item_details;
        // every later read of item data goes through getResults().
        itemDetails = (ItemDetailContainer) getIntent().getSerializableExtra("item_details");
        // The id is set as a hint, so the field shows it without holding it as text.
        tvItemId.setHint(itemDetails.getResults().getItem_id());
        tvItemName.setText(itemDetails.getResults().getItem_name());
        tvItemDescription.setText(itemDetails.getResults().getItem_description());
        tvItemPrice.setText(itemDetails.getResults().getItem_price());


        // Tags are copied only when non-empty, and length() is called directly on getItem_tags(),
        // so it must not return null.
        if(itemDetails.getResults().getItem_tags().length() > 0){
            tvItemTags.setText(itemDetails.getResults().getItem_tags());
        }

        String[] item_condition_arr = getResources().getStringArray(R.array.item_condition);

        // The type spinner always starts on its first entry, whatever type the item already has.
        spItemType.setSelection(0);

        // Selects the condition entry whose text equals the stored condition. With no match the
        // spinner keeps its default, and if several entries match, the last one wins.
        for(int i = 0; i < item_condition_arr.length; i++){
            if(item_condition_arr[i].equals(itemDetails.getResults().getItem_condition())){
                spItemCondition.setSelection(i);
            }
        }

        // This activity is passed as the listener, so the encrypted id arrives later in
        // onEncrypted rather than as a return value.
        encrypt = new Authenticate(getApplicationContext(), this);

        try{
            encrypt.encrypt(itemDetails.getResults().getItem_id());
        }catch (Exception e){
            e.printStackTrace();
            // On failure only a toast is shown, and encrypted_id keeps its previous value.
            Toast.makeText(EditItemDetailsActivity.this, "An error has occured. Please try again.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the form map as a POST whose reply is parsed into EditItemDetailsContainer and
     * delivered to responseSuccessEdit or responseErrorEdit.
     */
    private void saveItemDetails(HashMap<String, String> inputList){
        final String url = "https://app.example/api/v2/item/edit";

        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(this);

        GsonRequest<EditItemDetailsContainer> myReq = new GsonRequest<>(Request.Method.POST, url, EditItemDetailsContainer.class, inputList, responseSuccessEdit(), responseErrorEdit());

        // Caching is turned off so that each save reaches the server instead of being answered
        // from a stored reply.
        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);
    }

    /**
     * Shows the server's results text, dismisses the progress dialog and finishes the activity,
     * returning to the previous screen.
     */
    public Response.Listener<EditItemDetailsContainer> responseSuccessEdit(){
        return new Response.Listener<EditItemDetailsContainer>() {
            @Override
            public void onResponse(EditItemDetailsContainer response) {
                try{
                    Toast.makeText(getApplicationContext(), response.getResults(), Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Dismisses the dialog and shows the message VolleyErrorHelper derives from the error; the
     * activity stays open, so the user can press save again.
     */
    public Response.ErrorListener responseErrorEdit(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                String errorMsg = VolleyErrorHelper.getMessage(error, EditItemDetailsActivity.this.getApplicationContext());
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        switch (item.getItemId()) {
            // The up button behaves exactly like the back button.
            case android.R.id.home:
                super.onBackPressed();
                retval = true;
                break;

            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    public void onEncrypted(String encrypted) {
        encrypted_id = encrypted;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> inputList = new HashMap<>();
        inputList.put("item_id", encrypted_id);
        inputList.put("item_type", item_type);
        inputList.put("category_id", itemDetails.getResults().getCategory_id());
        inputList.put("name", tvItemName.getText().toString());
        inputList.put("description", tvItemDescription.getText().toString());
        inputList.put("price", tvItemPrice.getText().toString());
        inputList.put("item_condition", item_condition);
        // An empty tags field falls back to the item's original tags. For example, if the original
        // tags were "red,wood" and the user clears the field, "red,wood" is still sent.
        if(tvItemTags.getText().length() > 0){
            inputList.put("tags", tvItemTags.getText().toString());
        }else{
            inputList.put("tags", itemDetails.getResults().getItem_tags());
        }

        saveItemDetails(inputList);

        // The dialog is shown after the request is queued and cannot be cancelled, so it stays up
        // until one of the listeners dismisses it.
        pd.setMessage("Saving Info...");
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, and the id of the parent view decides which field is
        // updated.
        switch (parent.getId()){
            case R.id.spItemType:
                item_type = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spItemCondition:
                item_condition = parent.getItemAtPosition(position).toString();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
