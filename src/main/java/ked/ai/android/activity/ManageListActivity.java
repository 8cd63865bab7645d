/*
 * Shows a list of vanity entries and, when one is picked, swaps in an edit fragment for it in the
 * same container. The edit fragment is put on the back stack, so Back or the action bar home
 * button returns to the list.
 */
package ked.ai.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import ked.ai.android.R;
import ked.ai.android.fragment.managelist.ManageListEditFragment;
import ked.ai.android.fragment.managelist.ManageListFragment;

public class ManageListActivity extends FragmentActivity implements ManageListFragment.OnManageListSelectedListener {

    private final String TAG = ManageListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_list);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        ManageListFragment fragment_manage = new ManageListFragment();

        // On recreation the FragmentManager restores the fragment it already holds, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.manage_list_container, fragment_manage)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // onBackPressed first pops the edit fragment from the back stack when it is shown,
                // and only finishes the activity from the list.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onManageListSelected(String vanity_id, String vanity_url, String vanity_name, String vanity_description) {
        // replace current fragment
        ManageListEditFragment fragment_manage_list_edit = new ManageListEditFragment();

        // The edit fragment reads these four values from its arguments under these exact keys.
        Bundle bundle = new Bundle();
        bundle.putString("vanity_id", vanity_id);
        bundle.putString("vanity_url", vanity_url);
        bundle.putString("vanity_name", vanity_name);
        bundle.putString("vanity_description", vanity_description);
        fragment_manage_list_edit.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.manage_list_container, fragment_manage_list_edit)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }
}
