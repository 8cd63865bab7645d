/*
 * Hosts three swipeable tabs for managing a single item, keeping the action bar tabs and the
 * ViewPager pages in step. Selecting a tab moves the pager, and swiping the pager selects the
 * matching tab. The item id and name come from the launching intent, and the user id comes from
 * the stored session. The hosted fragments report back through listener callbacks: deleting an
 * item or adding a photo returns to MainActivity, and editing opens EditItemDetailsActivity.
 */
package ked.ai.android.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import java.util.HashMap;

import ked.ai.android.R;
import ked.ai.android.adapter.TabsManageItemAdapter;
import ked.ai.android.fragment.manageitem.AddPhotoFragment;
import ked.ai.android.fragment.manageitem.ManageActionsFragment;
import ked.ai.android.fragment.manageitem.ManageItemDetailsFragment;
import ked.ai.android.model.itemdetails.ItemDetailContainer;
import ked.ai.android.utils.SessionManager;

public class ManageItemActivity extends FragmentActivity implements
        ActionBar.TabListener,
        ManageActionsFragment.OnDeletedItemListener,
        ManageItemDetailsFragment.OnManageEditItemListener,
        AddPhotoFragment.OnAddedPhotoListener {

    private static final String TAG = "ManageItemActivity";
    private ViewPager viewPager;
    private TabsManageItemAdapter mAdapter;
    private ActionBar actionBar;
    /**
     * Tab titles in display order; each index must match the pager page at the same position for
     * the two-way sync to line up.
     */
    private String tabs[] = { "Item Details", "Photos", "Actions" };
    private String item_id;
    private String item_name;
    private String user_id;
    private SessionManager session;

    /**
     * Public getters expose the ids and name read in onCreate; they stay null until onCreate has
     * run.
     */
    public String getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getUser_id() {
        return user_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        session = new SessionManager(this);
        // Initialization
        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getActionBar();
        mAdapter = new TabsManageItemAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);
        // A limit of 2 on either side keeps all three pages alive, so swiping between tabs does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Adding Tabs
        for (String tab_name : tabs) {
            // Each tab is registered with this activity as its listener, so onTabSelected below
            // drives the pager.
            actionBar.addTab(actionBar.newTab().setText(tab_name)
                    .setTabListener(this));
        }

        Intent i = getIntent();
        item_id = i.getStringExtra("item_id");
        item_name = i.getStringExtra("item_name");
        HashMap<String, String> user = session.getUserDetails();
        // The user id comes from the saved session details rather than the intent, so it is null
        // if the map has no "user_id" entry.
        user_id = user.get("user_id");

        /**
         * on swiping the viewpager make respective tab selected
         * */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                super.onBackPressed();
                // finish() ensures this activity is removed even after the back handling has run.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { }

    @Override
    public void onDeletedItem() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP pops any activities stacked above an existing MainActivity instead of creating
        // a second copy on top of them.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both exit paths send the same position, 3, so MainActivity reopens at the same fragment
        // after a delete or an added photo.
        i.putExtra("fragment_position", 3);
        startActivity(i);
        finish();
    }

    @Override
    public void onManageEditItem(ItemDetailContainer idc) {
        Intent i = new Intent(getApplicationContext(), EditItemDetailsActivity.class);
        // putExtra with an object only compiles for Parcelable or Serializable types, so
        // ItemDetailContainer must be one of these to be passed here.
        i.putExtra("item_details", idc);
        startActivity(i);
    }

    @Override
    public void onAddedPhoto() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("fragment_position", 3);
        startActivity(i);
        finish();
    }
}
