/*
 * Robolectric tests that walk from the main screen, or from a direct intent, into an item's
 * screen, its photo gallery and a seller's shop, and check what each page shows and which intents
 * it starts. The helpers chain together: openItem searches and follows the single hit, and tab
 * waits for a pager page by the tag FragmentPagerAdapter gives it. started and chosen consume the
 * next intent an activity started, so each call sees the one after the previous. The server data
 * comes from the shared server state of AppTestBase, which two tests change before launching.
 */
package ked.ai.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ked.ai.android.activity.ItemDetailActivity;
import ked.ai.android.activity.MainActivity;
import ked.ai.android.activity.PhotoGalleryActivity;
import ked.ai.android.activity.SearchItemActivity;
import ked.ai.android.activity.UserShopActivity;
import ked.ai.android.fragment.drawer.MarketplaceFragment;
import ked.ai.android.fragment.usershop.UserProfileFragment;
import ked.ai.android.fragment.usershop.UserSelectedCategoryActivity;
import ked.ai.android.fragment.usershop.UserSelectedVanityActivity;

/** One item's tabs, its photo gallery and a seller's shop, each reached from the main screen. */
public class ItemShopTest extends AppTestBase {

    /** The one item that a search from the main screen finds. */
    private ItemDetailActivity openItem(String query) throws Exception {
        // Submitting the query drives the same path as the search box; the results list must reach
        // two rows, the one hit plus one extra row, before the first is tapped.
        MainActivity main = launch(MainActivity.class, null);
        main.onQueryTextSubmit(query);
        SearchItemActivity results = follow(main, SearchItemActivity.class);
        waitFor(() -> results.getListView().getCount() == 1 + 1);
        // Row 0 is the hit; performItemClick with a null view still reaches the list's item
        // listener, and follow returns the screen that listener starts.
        results.getListView().performItemClick(null, 0, 0);
        return follow(results, ItemDetailActivity.class);
    }

    private static Fragment tab(FragmentActivity activity, int pager, int position) throws Exception {
        // FragmentPagerAdapter stores each page under "android:switcher:<pager id>:<position>", so
        // a page can be found without the adapter, but only once the pager has created it.
        String tag = "android:switcher:" + pager + ":" + position;
        // The wait is on the fragment's view, not just the fragment, so the caller can search the
        // page's widgets at once.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Intent started(Activity from) throws Exception {
        // Peeking waits without removing; getNextStartedActivity then removes the intent, so the
        // next call sees the activity started after this one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static Intent chosen(Activity from) throws Exception {
        // Share and email go through a chooser, so the intent worth checking is the one wrapped in
        // the chooser's EXTRA_INTENT.
        return started(from).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void itemTabsShowDetailsAndActions() throws Exception {
        ItemDetailActivity item = openItem("tripod");
        ListView details = ((ListFragment) tab(item, R.id.pager, 0)).getListView();
        // Five detail rows must exist and at least two be laid out, because the checks below read
        // child 1 directly.
        waitFor(() -> details.getCount() == 5 && details.getChildCount() > 1);
        assertEquals("Phone tripod", text(details.getRootView(), R.id.item_name));
        assertEquals("Price", text(details.getChildAt(1), R.id.txtHint));
        assertEquals("Ask Seller", text(details.getChildAt(1), R.id.txtContent));

        View actions = tab(item, R.id.pager, 2).getView();
        // The share text below includes the shop name, so the test first waits until the action
        // bar subtitle shows it, a sign the seller's data has loaded.
        waitFor(() -> "Alice's Attic".equals(String.valueOf(item.getActionBar().getSubtitle())));
        // Each press below starts one intent, and each intent is consumed before the next press,
        // so the order of presses must match the order of checks.
        actions.findViewById(R.id.btnShareItem).performClick();
        assertEquals("Phone tripod by Alice's Attic - http://shop.example/103",
                chosen(item).getStringExtra(Intent.EXTRA_TEXT));
        actions.findViewById(R.id.btnEmailSeller).performClick();
        Intent email = chosen(item);
        assertArrayEquals(new String[]{"alice@shop.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("I would like to buy Phone tripod", email.getStringExtra(Intent.EXTRA_SUBJECT));
        actions.findViewById(R.id.btnCallSeller).performClick();
        // Calling and texting start their intents directly, with no chooser to unwrap.
        Intent call = started(item);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0123456789", call.getDataString());
        actions.findViewById(R.id.btnMsgSeller).performClick();
        Intent sms = started(item);
        assertEquals("smsto:0123456789", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("buy Phone tripod from http://shop.example/103"));
        actions.findViewById(R.id.btnSeller).performClick();
        Intent shop = started(item);
        assertEquals(UserShopActivity.class.getName(), shop.getComponent().getClassName());
        // The seller's shop screen receives the seller's id as a string extra.
        assertEquals("1", shop.getStringExtra("user_id"));

        // the seller has no phone ("0"): call and SMS are dimmed
        View bobs = tab(openItem("cage"), R.id.pager, 2).getView();
        // The wait ends once the call button's alpha drops below 1; the clickable checks then run
        // against that settled state.
        waitFor(() -> bobs.findViewById(R.id.btnCallSeller).getAlpha() < 1);
        assertFalse(bobs.findViewById(R.id.btnCallSeller).isClickable());
        assertFalse(bobs.findViewById(R.id.btnMsgSeller).isClickable());
        assertTrue(bobs.findViewById(R.id.btnEmailSeller).isClickable());
    }

    @Test
    public void photosGridOpensGalleryAtTappedPhoto() throws Exception {
        ItemDetailActivity item = openItem("road");
        Fragment photos = tab(item, R.id.pager, 1);
        // The photos page holds a list and a grid inside one ViewSwitcher; the list's count of
        // three is the item's photos.
        ListView list = (ListView) photos.getView().findViewById(R.id.listView);
        GridView grid = (GridView) photos.getView().findViewById(R.id.gridView1);
        waitFor(() -> list.getCount() == 3);
        // Calling onOptionsItemSelected runs the fragment's menu handling without a shown menu; it
        // flips the switcher to the grid.
        photos.onOptionsItemSelected(new RoboMenuItem(R.id.switch_to_grid));
        assertEquals(grid, ((ViewSwitcher) photos.getView().findViewById(R.id.viewSwitcher)).getCurrentView());
        // Tapping grid position 2 must open the gallery at the same index, checked once the
        // pager's adapter holds all three photos.
        grid.performItemClick(null, 2, 2);
        ViewPager gallery = (ViewPager) follow(item, PhotoGalleryActivity.class).findViewById(R.id.pager);
        waitFor(() -> gallery.getAdapter().getCount() == 3);
        assertEquals(2, gallery.getCurrentItem());
    }

    @Test
    public void shopTabsShowItemsListsCategoriesAndProfile() throws Exception {
        // The blank PayPal value is set before anything loads, so the profile page built later
        // leaves that row out.
        server.state().users.get(0).paypal = "";
        MainActivity main = launch(MainActivity.class, null);
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // Drawer position 6 shows the marketplace's list of shops; four shops plus one extra row
        // must be present before the first shop is tapped.
        drawer.performItemClick(null, 6, 6);
        waitFor(() -> ((MarketplaceFragment) shownFragment(main)).getListView().getCount() == 4 + 1);
        ((MarketplaceFragment) shownFragment(main)).getListView().performItemClick(null, 0, 0);
        UserShopActivity shop = follow(main, UserShopActivity.class);

        Fragment items = tab(shop, R.id.shop_pager, 0);
        ListView list = (ListView) items.getView().findViewById(R.id.listView);
        // The items list has one row ahead of the four items; the wait on imgCanvas checks that
        // the shop's canvas picture has been loaded as a bitmap.
        waitFor(() -> list.getCount() == 1 + 4);
        assertEquals("Alice Tan", String.valueOf(shop.getActionBar().getTitle()));
        waitFor(() -> ((ImageView) list.findViewById(R.id.imgCanvas)).getDrawable() instanceof BitmapDrawable);
        // Position 1 is therefore the first item; the shop starts the item screen with both the
        // seller's id and the item's id.
        list.performItemClick(null, 1, 1);
        Intent first = started(shop);
        assertEquals("1", first.getStringExtra("user_id"));
        assertEquals("111", first.getStringExtra("item_id"));
        // The grid goes through the same started-intent path, and there position 2 opens item 102.
        items.onOptionsItemSelected(new RoboMenuItem(R.id.switch_to_grid));
        ((GridView) items.getView().findViewById(R.id.gridView2)).performItemClick(null, 2, 2);
        assertEquals("102", started(shop).getStringExtra("item_id"));

        // the lists ("Coming soon" is empty, so hidden), then the categories by name
        ListView categories = ((ListFragment) tab(shop, R.id.shop_pager, 1)).getListView();
        // Only the laid-out child count is awaited, since the checks below read rows by index from
        // the views.
        waitFor(() -> categories.getChildCount() == 3);
        assertEquals("Gadget picks", text(categories.getChildAt(0), R.id.txtTitle));
        assertEquals("Computers", text(categories.getChildAt(1), R.id.txtTitle));
        assertEquals("Phones", text(categories.getChildAt(2), R.id.txtTitle));
        // Row 0, the list, opens its own screen with two items; row 2, a category, opens a
        // different screen that also shows two items.
        categories.performItemClick(null, 0, 0);
        UserSelectedVanityActivity picks = follow(shop, UserSelectedVanityActivity.class);
        waitFor(() -> ((ListView) picks.findViewById(R.id.listView)).getCount() == 2);
        categories.performItemClick(null, 2, 2);
        UserSelectedCategoryActivity phones = follow(shop, UserSelectedCategoryActivity.class);
        waitFor(() -> ((ListView) phones.findViewById(R.id.listView)).getCount() == 2);

        // ten profile rows less the blank PayPal; a long press copies one
        ListView profile = ((ListFragment) tab(shop, R.id.shop_pager, 2)).getListView();
        waitFor(() -> profile.getCount() == 9 && profile.getChildCount() > 0);
        // The long press's menu is reached as the latest alert dialog; entry 0 copies the first
        // profile row, the shop name, as the clipboard then shows.
        profile.showContextMenuForChild(profile.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Alice's Attic", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Shop copied", lastToast());
    }

    /**
     * Opens a shop directly, as the marketplace would, with the given user id and a fixed shop
     * name.
     */
    private static Intent shopOf(String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), UserShopActivity.class)
                .putExtra("user_id", userId).putExtra("shop_name", "Alice's Attic");
    }

    @Test
    public void shopPagesComeBackAfterRotation() throws Exception {
        ActivityController<UserShopActivity> shop = Robolectric.buildActivity(UserShopActivity.class, shopOf("1")).setup();
        // Waiting for page 2 makes the pager create the profile page before state is saved, so
        // that page's fragment is part of the saved bundle.
        tab(shop.get(), R.id.shop_pager, 2);
        Bundle saved = new Bundle();
        shop.saveInstanceState(saved);
        // A new activity built from the same intent and the saved bundle plays the rotated screen;
        // its fragment manager must restore page 2 under the same tag and with the same type.
        UserShopActivity turned = Robolectric.buildActivity(UserShopActivity.class, shopOf("1")).create(saved).get();
        assertTrue(turned.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.shop_pager + ":2")
                instanceof UserProfileFragment);
    }

    /** The shop and the item screen are left before their failed answers come back: nothing may crash. */
    @Test
    public void leavingBeforeFailedAnswersIsSafe() throws Exception {
        // The app shares one Volley queue, so the test can still watch it after both screens are
        // gone.
        RequestQueue queue = MarketplaceApplication.getRequestQueue(RuntimeEnvironment.getApplication());
        synchronized (server.state()) { // the stand-in answers only once this block is left
            // User 999 has no shop on the server, so its answer is a failure; each screen goes
            // through its whole life and is destroyed while the answers are held back.
            Robolectric.buildActivity(UserShopActivity.class, shopOf("999")).setup().pause().stop().destroy();
            Intent item = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class)
                    .putExtra("user_id", "1").putExtra("item_id", "999");
            Robolectric.buildActivity(ItemDetailActivity.class, item).setup().pause().stop().destroy();
        }
        waitFor(() -> {
            int[] inFlight = {0};
            // The filter counts each current request and returns false, because the count before
            // the increment is never negative, so nothing is cancelled; the wait ends once the
            // queue holds no request, meaning every held answer has been handled.
            queue.cancelAll(r -> inFlight[0]++ < 0);
            return inFlight[0] == 0;
        });
    }

    @Test
    public void listShowsItsItemWithoutPhotos() throws Exception {
        // Item 101 loses all its photos before the list screen opens, so its row has no picture to
        // show.
        server.state().items.stream().filter(i -> i.id == 101).findFirst().get().photos.clear();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), UserSelectedVanityActivity.class)
                .putExtra("vanity_id", "1").putExtra("vanity_name", "Gadget picks");
        // The list's own screen is opened directly, with the list's id and name as extras.
        UserSelectedVanityActivity picks = launch(UserSelectedVanityActivity.class, in);
        ListView list = (ListView) picks.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
        assertEquals("Retro flip phone", text(list.getChildAt(0), R.id.txtItemName));
        // The loading indicator must be gone once the rows show, even when one item has no photo.
        assertEquals(View.GONE, picks.findViewById(R.id.loading).getVisibility());
    }
}
