/*
 * Shows one shop owner's profile as a list of title and content rows, with the owner's name in a
 * header text view. Once the host activity exists, onActivityCreated reads the user id from it,
 * wraps UserProfileAdapter in an animated adapter and starts a single network request. The success
 * listener fills the list shared with that adapter and notifies it. The error listener shows the
 * empty view and a toast. A long press on a row offers copying its content to the clipboard.
 */
package ked.ai.android.fragment.usershop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.ArrayList;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.activity.UserShopActivity;
import ked.ai.android.adapter.UserProfileAdapter;
import ked.ai.android.model.usershop.UserProfileModel;
import ked.ai.android.model.usershop.UserShopContainer;
import ked.ai.android.utils.GsonRequest;
import ked.ai.android.utils.VolleyErrorHelper;

public class UserProfileFragment extends ListFragment {

    private final String TAG = UserProfileFragment.class.getSimpleName();
    private TextView empty;
    TextView tvUserName;
    private ListView lv = null;
    private RequestQueue mRequestQueue;
    /**
     * Created in onActivityCreated and handed to upa by reference, so adding rows here and calling
     * upa.notifyDataSetChanged is what refreshes the screen.
     */
    private ArrayList<UserProfileModel> arrUserProfile;

    private UserProfileAdapter upa;
    private String user_id;
    private String errorMsg;

    public UserProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_user_profile,
                container, false);

        empty = (TextView) rootView.findViewById(android.R.id.empty);
        tvUserName = (TextView) rootView.findViewById(R.id.user_name);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a UserShopActivity; any other activity makes this cast throw.
        user_id = ((UserShopActivity) getActivity()).getUser_id();

        setListAdapter(null);

        arrUserProfile = new ArrayList<>();
        upa = new UserProfileAdapter(arrUserProfile, getActivity());
        lv = getListView();
        setListAdapter(upa);
        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(upa);
        animAdapter.setAbsListView(lv);
        // The list ends up showing the scale-in wrapper around upa rather than upa itself, so
        // later getListAdapter calls return the wrapper; the wrapper is given the list view so it
        // can animate rows as they appear.
        setListAdapter(animAdapter);
        registerForContextMenu(getListView());

        // Called only after the adapter chain is in place, because the response handler appends to
        // arrUserProfile and notifies upa.
        loadUserProfile();

    }

    private void loadUserProfile() {

        // The app's one request queue serves every load, and caching is turned off below, so each
        // load goes to the server.
        mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());

        String url = "http://api.example/api/v2/shop/" + user_id;

        GsonRequest<UserShopContainer> myReq = new GsonRequest<>(Request.Method.POST, url,
                UserShopContainer.class, createMyReqSuccessListener(), createMyReqErrorListener());
        myReq.setShouldCache(false);
        myReq.setTag(this);
        mRequestQueue.add(myReq);

    }

    private Response.Listener<UserShopContainer> createMyReqSuccessListener() {
        return new Response.Listener<UserShopContainer>() {

                @Override
                public void onResponse(UserShopContainer response) {

                    for (int i = 0; i < response.getResults().getUser_profile().size(); i++) {

                        // An exception while reading one row skips only that row; the loop carries
                        // on with the next index.
                        try {
                            // Removing all the blank rows in the Profile Fragment
                            String check_blank = response.getResults().getUser_profile().get(i).getRowContent();
                            // For example, rows whose contents are "", null and "abc" give a
                            // single UserProfileModel, built from the third row.
                            if (check_blank != null && !check_blank.isEmpty()) {

                                UserProfileModel upm = new UserProfileModel();

                                upm.setRowTitle(response.getResults().getUser_profile().get(i).getRowTitle());
                                upm.setRowContent(response.getResults().getUser_profile().get(i).getRowContent());

                                arrUserProfile.add(upm);
                            }
                        } catch (Exception ignored) {}
                    }

                    // The header name is set and upa is notified only after all rows are added, so
                    // the list redraws once.
                    tvUserName.setText(response.getResults().getName());

                    upa.notifyDataSetChanged();
                }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure no rows are added, so the empty view carries the message and a toast
                // shows the helper's text for the error.
                empty.setVisibility(View.VISIBLE);
                empty.setText("An Error Has Occurred");

                errorMsg = VolleyErrorHelper.getMessage(error, getActivity());
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
                        .show();
            }
        };
    }

    @Override
    public void onDestroyView() {
        mRequestQueue.cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.profile_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.copy_content:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // info.position indexes the adapter installed on the list; the cast requires that
                // its getItem returns a UserProfileModel.
                UserProfileModel profile = (UserProfileModel) getListAdapter().getItem(info.position);
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The row title becomes the clip label and the row content becomes the copied
                // text; the toast names the title.
                ClipData clip = ClipData.newPlainText(profile.getRowTitle(), profile.getRowContent());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), profile.getRowTitle() + " copied", Toast.LENGTH_SHORT).show();
                return true;
            default:
        }
        // Any menu item other than copy_content is passed on to the superclass.
        return super.onContextItemSelected(item);
    }
}
