/*
 * One item: tabs Details, Photos and Actions over a ViewPager. The tabs' fragments read the item
 * and its seller from the extras item_id and user_id through the getters.
 */
package ked.ai.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import ked.ai.android.R;
import ked.ai.android.adapter.TabsUserShopAdapter;
import ked.ai.android.fragment.item.ActionsFragment;
import ked.ai.android.fragment.item.ItemDetailsFragment;
import ked.ai.android.fragment.item.ItemPhotosFragment;

public class ItemDetailActivity extends FragmentActivity {

    private TabsUserShopAdapter mTabsAdapter;
    private ActionBar actionBar;
    private ViewPager mViewPager;
    private String[] tabs = {"Details", "Photos", "Actions"};
    private String user_id;
    private String item_id;

    public String getUser_id() {
        return user_id;
    }

    public String getItem_id() {
        return item_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        Intent i = getIntent();
        user_id = i.getStringExtra("user_id");
        item_id = i.getStringExtra("item_id");

        // Initialization
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(2);
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mTabsAdapter = new TabsUserShopAdapter(this, mViewPager);

        mTabsAdapter.addTab(actionBar.newTab().setText(tabs[0]), ItemDetailsFragment.class, null);
        mTabsAdapter.addTab(actionBar.newTab().setText(tabs[1]), ItemPhotosFragment.class, null);
        mTabsAdapter.addTab(actionBar.newTab().setText(tabs[2]), ActionsFragment.class, null);

        if (savedInstanceState != null) {
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
