/*
 * Lists the signed-in user's custom lists, opens one for editing, and creates new ones.
 * onActivityCreated builds the adapter chain, which wraps ManageListAdapter in a scale-in
 * animation adapter. It also requests encryption of the session user id and fetches the lists with
 * loadList; pull-to-refresh and the retry button clear the rows and fetch them again the same way.
 * Tapping a row hands its id, url, name and description to the hosting activity through
 * OnManageListSelectedListener. The action bar add item flips a ViewSwitcher to an entry form,
 * whose save button posts the new list with the encrypted user id and reloads on success.
 */
package ked.ai.android.fragment.managelist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.adapter.ManageListAdapter;
import ked.ai.android.model.list.CustomListContainer;
import ked.ai.android.model.list.CustomListModel;
import ked.ai.android.utils.Authenticate;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.SessionManager;
import ked.ai.android.utils.VolleyErrorHelper;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ManageListFragment extends ListFragment implements OnRefreshListener,
        View.OnClickListener, Authenticate.OnEncryptedListener {

    private TextView tvVanityUrl;
    private TextView tvVanityName;
    private TextView tvVanityDesc;
    private Button btnSave;
    private Button btnCancel;
    private Animation slide_in_left;
    private Animation slide_out_right;
    /**
     * Switches between the list (first child) and the new-list form. showNext and showPrevious
     * move between the two, with the slide animations set in onCreateView.
     */
    private ViewSwitcher viewSwitcher;

    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Backing rows for mla; the response listener appends to it, so every refetch clears it first.
     */
    private ArrayList<CustomListModel> arrCustomList;
    /**
     * Holds the results of the latest successful fetch.
     */
    private CustomListContainer customListContainer;
    private ManageListAdapter mla;

    private SessionManager session;
    /**
     * Hosting activity, cast in onAttach; receives row selections.
     */
    OnManageListSelectedListener mListener;
    private ProgressBar pb;
    private Button btnRefresh;
    private TextView empty;
    private final String TAG = ManageListFragment.class.getSimpleName();

    /**
     * Parameters for the latest new-list POST; that request's getParams returns this map.
     */
    private HashMap<String, String> inputList;
    private ProgressDialog pd;
    /**
     * Encrypted session user id set by onEncrypted; sent as user_id when a list is created.
     */
    private String encrypted_id;
    Authenticate encrypt;
    /**
     * Set in onCreateOptionsMenu and hidden while the entry form is showing.
     */
    private MenuItem action_add_list;


    /**
     * Callback interface that all activities using this fragment must implement.
     */
    public interface OnManageListSelectedListener{

        /**
         * Receives the clicked row's id, url, name and description.
         */
        public void onManageListSelected(String vanity_id, String vanity_url, String vanity_name
                , String vanity_description);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ViewGroup viewGroup = (ViewGroup) view;

        // The layout is created in code, and the builder below inserts it into the fragment's view
        // group.
        mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

        // We need to create a PullToRefreshLayout manually
        try {
            // Both the list and its empty view are pullable, so a refresh can start even when no
            // rows are shown. Any setup exception is only printed.
            ActionBarPullToRefresh.from(getActivity())

                    // Mark the list and its empty view as pullable
                    .insertLayoutInto(viewGroup).theseChildrenArePullable(getListView(), getListView().getEmptyView())
                            // Set the OnRefreshListener
                    .listener(this)
                            // Finally commit the setup to our PullToRefreshLayout
                    .setup(mPullToRefreshLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView =  inflater.inflate(R.layout.fragment_user_items,
                container, false);

        empty = (TextView) rootView.findViewById(android.R.id.empty);
        pb = (ProgressBar) rootView.findViewById(R.id.loading);
        // Progress drawable with six sections and accelerating motion.
        pb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(getActivity())
                .sectionsCount(6).interpolator(new AccelerateInterpolator()).build());

        btnRefresh = (Button) rootView.findViewById(R.id.refreshView);
        // Hidden until a load fails; the error listener turns it into a retry button.
        btnRefresh.setVisibility(View.INVISIBLE);

        viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        slide_in_left = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        viewSwitcher.setInAnimation(slide_in_left);
        viewSwitcher.setOutAnimation(slide_out_right);

        tvVanityUrl = (TextView) rootView.findViewById(R.id.txtVanityUrl);
        tvVanityDesc = (TextView) rootView.findViewById(R.id.txtVanityDesc);
        tvVanityName = (TextView) rootView.findViewById(R.id.txtVanityName);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnCancel = (Button) rootView.findViewById(R.id.btnListCancel);
        btnCancel.setOnClickListener(this);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        session = new SessionManager(getActivity());

        // Clears the adapter before the footer is added. Older ListView versions accept footer
        // views only while no adapter is set.
        setListAdapter(null);

        // Empty, non-selectable footer.
        getListView().addFooterView(new View(getActivity()), null, false);

        pd = new ProgressDialog(getActivity());

        getActivity().getActionBar().setTitle("Manage Custom List");
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        customListContainer = new CustomListContainer();
        arrCustomList = new ArrayList<>();

        // mla is built over arrCustomList, which the success listener fills before calling
        // mla.notifyDataSetChanged.
        mla = new ManageListAdapter(getActivity(), arrCustomList);
        setListAdapter(mla);

        // The animation adapter wraps mla and becomes the list's adapter. onListItemClick reads
        // items through this wrapper, while change notifications are sent to mla.
        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(mla);
        animAdapter.setAbsListView(this.getListView());
        setListAdapter(animAdapter);

        encrypt = new Authenticate(getActivity(), this);

        try {

            // The encrypted id is needed only for creating lists. loadList builds its URL from the
            // plain session id, so it does not depend on this call.
            encrypt.encrypt(session.getUserDetails().get("user_id"));

        } catch (Exception e) {

            e.printStackTrace();

            Toast.makeText(getActivity(), "An error has occurred. Please try again.",
                    Toast.LENGTH_SHORT).show();
        }

        loadList();
    }

    @Override
    public void onRefreshStarted(View view) {

        // Invalidate, clear, then refetch. The success listener appends, so without the clear
        // every refresh would duplicate the rows.
        mla.notifyDataSetInvalidated();
        arrCustomList.clear();
        loadList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_list, menu);
        // Kept so the item can be hidden while the form is open and shown again by save or cancel.
        action_add_list = menu.findItem(R.id.action_add_list);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;
        switch (item.getItemId()){
            case R.id.action_add_list:
                // Moves from the list to the entry form.
                viewSwitcher.showNext();
                action_add_list.setVisible(false);
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Throws at attach time if the host cannot receive row selections.
            mListener = (OnManageListSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "Must implement OnManageListSelectedListener");
        }
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The item comes from the list view's adapter, which is the animation wrapper, at the
        // position the ListView passes in.
        CustomListModel customListModel = (CustomListModel)l.getAdapter().getItem(position);

        String vanity_id = customListModel.getId();
        String vanity_url = customListModel.getVanity_url();
        String vanity_name = customListModel.getVanity_name();
        String vanity_description = customListModel.getVanity_description();

        mListener.onManageListSelected(vanity_id, vanity_url, vanity_name, vanity_description);
    }

    /**
     * GETs the lists for the session user with caching off. Results go to
     * createSuccessListListener, which appends them to arrCustomList.
     */
    private void loadList() {

        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
        pb.setVisibility(View.VISIBLE);

        String user_id = session.getUserDetails().get("user_id");
        String url = "https://vanity.example/api/v2/user/vanities/" + user_id;

        GsonRequest<CustomListContainer> myReq = new GsonRequest<CustomListContainer>(Request.Method.GET,
                url, CustomListContainer.class, createSuccessListListener(), createErrorListListener());

        myReq.setShouldCache(false);
        mRequestQueue.add(myReq);


    }

    private Response.Listener<CustomListContainer>
    createSuccessListListener() {
        return new Response.Listener<CustomListContainer>() {
            @Override
            public void onResponse(CustomListContainer response) {
                try {

                    // Each result is copied field by field into a new CustomListModel. For
                    // example, a response with 3 results adds 3 rows to whatever arrCustomList
                    // already holds.
                    for (int i = 0; i < response.getResults().size(); i++) {

                        CustomListModel clm = new CustomListModel();

                        clm.setVanity_url((response.getResults().get(i)).getVanity_url());
                        clm.setVanity_name(response.getResults().get(i).getVanity_name());
                        clm.setVanity_description(response.getResults().get(i).getVanity_description());
                        clm.setId(response.getResults().get(i).getId());

                        arrCustomList.add(clm);
                    }

                    // Checked after appending, so the empty text appears only when the list holds
                    // no rows at all.
                    if(arrCustomList.size() < 1){

                        empty.setVisibility(View.VISIBLE);
                        empty.setText("No List Found");
                    }

                    customListContainer.setResults(response.getResults());

                    // Ends both the first-load progress bar and any pull-to-refresh in progress.
                    pb.setVisibility(View.GONE);
                    mPullToRefreshLayout.setRefreshComplete();

                    mla.notifyDataSetChanged();

                } catch (Exception e) {
                    // An exception while filling rows, for example from null results, is printed,
                    // and the steps after the failing line do not run.
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createErrorListListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The empty text is set on failure, and the retry button is shown.
                empty.setText("No List Found");
                pb.setVisibility(View.GONE);
                mPullToRefreshLayout.setRefreshComplete();
                btnRefresh.setVisibility(View.VISIBLE);
                // A new click listener is attached on each failure. A click hides the button,
                // shows progress and calls loadList again.
                btnRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnRefresh.setVisibility(View.INVISIBLE);
                        pb.setVisibility(View.VISIBLE);
                        loadList();

                    }
                });
            }
        };
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btnSave:

                String vanity_url = tvVanityUrl.getText().toString();
                String vanity_name = tvVanityName.getText().toString();
                String vanity_desc = tvVanityDesc.getText().toString();

                // URL and name are required and the description may be empty. The form closes
                // below in either case, so after a failed check the typed text stays in the
                // fields.
                if(vanity_url.equals("") || vanity_name.equals("")){

                    Toast.makeText(getActivity(), "One or more field cannot be empty",
                            Toast.LENGTH_SHORT).show();
                }

                else {

                    // A new map for each save; the request's getParams returns this same map.
                    inputList = new HashMap<>();
                    inputList.put("user_id", encrypted_id);
                    inputList.put("vanity_url", vanity_url);
                    inputList.put("vanity_name", vanity_name);
                    inputList.put("vanity_description", vanity_desc);

                    saveCustomList(inputList);
                    pd.setMessage("Saving List...");
                    pd.setIndeterminate(false);
                    pd.setCancelable(false);
                    pd.show();
                }

                // Restores the add item and returns to the list whether or not the check passed.
                action_add_list.setVisible(true);
                viewSwitcher.showPrevious();
                break;

            case R.id.btnListCancel:
                action_add_list.setVisible(true);
                viewSwitcher.showPrevious();
                break;
        }
    }

    /**
     * POSTs the new list as form fields. On success the form is cleared, the switcher is moved
     * back and the rows are reloaded from scratch; on failure the dialog is closed and a toast
     * shows the error message.
     */
    private void saveCustomList(final HashMap<String, String> inputList) {

        String url = "http://vanity.example/api/v2/user/vanity/new";
        RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        /**
                         * arrayList needs to be cleared
                         */

                        mla.notifyDataSetInvalidated();
                        tvVanityUrl.setText("");
                        tvVanityDesc.setText("");
                        tvVanityName.setText("");
                        viewSwitcher.showPrevious();
                        // Cleared before loadList because the success listener appends.
                        arrCustomList.clear();
                        pd.dismiss();
                        viewSwitcher.showPrevious();
                        loadList();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();

                String errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley form-encodes the map returned here as the request body.
            @Override
            protected Map<String, String> getParams() {

                return inputList;

            }

            // Declares the form-encoded content type for the body built from getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        sr.setShouldCache(false);
        mRequestQueue.add(sr);

    }

    @Override
    public void onEncrypted(String encrypted) {
        encrypted_id = encrypted;
    }
}
