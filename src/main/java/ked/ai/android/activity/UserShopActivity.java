/*
 * Presents one user's shop as three tabs: Items, Categories and Profile. TabsUserShopAdapter links
 * each action bar tab to a fragment class in the pager. The shop's user id and name come from the
 * intent, and the selected tab survives recreation through the saved state bundle. Picks made in
 * the fragments are turned into activity launches: an item opens its details, a category opens
 * that category's items with shop context, and a vanity opens that vanity's items.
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
import ked.ai.android.fragment.usershop.UserCategoriesFragment;
import ked.ai.android.fragment.usershop.UserItemsFragment;
import ked.ai.android.fragment.usershop.UserProfileFragment;
import ked.ai.android.fragment.usershop.UserSelectedCategoryActivity;
import ked.ai.android.fragment.usershop.UserSelectedVanityActivity;

public class UserShopActivity extends FragmentActivity implements
        UserItemsFragment.OnUserItemSelectedListener,
        UserCategoriesFragment.OnUserCategoriesSelectedListener,
        UserCategoriesFragment.OnUserVanitiesSelectedListener {

    private TabsUserShopAdapter mTabsAdapter;
    private ActionBar actionBar;
    private ViewPager mViewPager;
    private String[] tabs = {"Items", "Categories", "Profile"};
    private String user_id;
    private String shop_name;

    public String getUser_id() {
        return user_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_shop);

        // Initialization
        mViewPager = (ViewPager) findViewById(R.id.shop_pager);
        // A limit of 2 keeps all three tab fragments alive while swiping.
        mViewPager.setOffscreenPageLimit(2);
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mTabsAdapter = new TabsUserShopAdapter(this, mViewPager);

        // Tabs are added in the same order as the titles array, so saved tab indexes 0 to 2 map to
        // Items, Categories and Profile.
        mTabsAdapter.addTab(actionBar.newTab().setText(tabs[0]), UserItemsFragment.class, null);
        mTabsAdapter.addTab(actionBar.newTab().setText(tabs[1]), UserCategoriesFragment.class, null);
        mTabsAdapter.addTab(actionBar.newTab().setText(tabs[2]), UserProfileFragment.class, null);

        if (savedInstanceState != null) {
            // The saved index is restored only after all three tabs exist; selecting an index that
            // has no tab would fail.
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
        }

        Intent i = getIntent();
        user_id = i.getStringExtra("user_id");
        shop_name = i.getStringExtra("shop_name");
        // The shop name from the intent becomes the action bar title; if the extra is missing, the
        // title is null.
        actionBar.setTitle(shop_name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same "tab" key that onCreate reads back.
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

    @Override
    public void onUserItemSelected(String user_id, String item_id) {
        // view selected item details
        Intent i = new Intent(getApplicationContext(), ItemDetailActivity.class);
        i.putExtra("user_id", user_id);
        i.putExtra("item_id", item_id);
        startActivity(i);
    }

    @Override
    public void onUserCategoriesSelected(String category_id, String category_name) {
        // get selected items for selected category
        Intent i = new Intent(getApplicationContext(), UserSelectedCategoryActivity.class);
        // The user id and shop name come from this activity's intent, not from the callback, so
        // the category screen keeps the shop context.
        i.putExtra("user_id", user_id);
        i.putExtra("shop_name", shop_name);
        i.putExtra("category_name", category_name);
        i.putExtra("category_id", category_id);
        startActivity(i);
    }

    @Override
    public void onUserVanitiesSelected(String vanity_id, String vanity_name) {
        // get selected items for selected vanity
        Intent i = new Intent(getApplicationContext(), UserSelectedVanityActivity.class);
        // Unlike categories, only the vanity id and name are forwarded; no user id or shop name is
        // sent.
        i.putExtra("vanity_id", vanity_id);
        i.putExtra("vanity_name", vanity_name);
        startActivity(i);
    }
}
