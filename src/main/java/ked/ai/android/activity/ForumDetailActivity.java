/*
 * Shows the thread of the forum whose id arrives in the intent extra forum_id, by hosting a
 * ForumThreadFragment that receives the same id as its forum_id argument. The up button in the
 * action bar acts as back.
 */
package ked.ai.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import ked.ai.android.R;
import ked.ai.android.fragment.forum.ForumThreadFragment;

public class ForumDetailActivity extends FragmentActivity {
    private final String TAG = ForumDetailActivity.class.getSimpleName();

    private String forum_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        forum_id = getIntent().getStringExtra("forum_id");

        ForumThreadFragment fragment = new ForumThreadFragment();
        Bundle args = new Bundle();
        args.putString("forum_id", forum_id);
        fragment.setArguments(args);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores its own copy, so adding it again would stack a second fragment in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.forum_detail_container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        switch (item.getItemId()) {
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
}
