/*
 * Robolectric tests of a guest browsing from MainActivity through the drawer entries and the
 * search action. Each test launches the main screen, clicks a drawer position, waits for that
 * fragment and for its rows to come from the stub server, then drives paging through scroll-state
 * callbacks, taps and pull-to-refresh. pending() reads the app's Volley queue, so tests can assert
 * exactly which page requests are in flight at a given step. Closing and restarting the server
 * exercises the error and retry paths. Intents started from a screen are checked for their target
 * class and extras.
 */
package ked.ai.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ked.ai.android.activity.ItemDetailActivity;
import ked.ai.android.activity.MainActivity;
import ked.ai.android.activity.SearchItemActivity;
import ked.ai.android.activity.UserShopActivity;
import ked.ai.android.fragment.category.CategoryChildFragment;
import ked.ai.android.fragment.category.CategoryItemsFragment;
import ked.ai.android.fragment.drawer.CategoryFragment;
import ked.ai.android.fragment.drawer.HomeFragment;
import ked.ai.android.fragment.drawer.LatestFragment;
import ked.ai.android.fragment.drawer.MarketplaceFragment;
import ked.ai.android.model.itemdetails.ItemListModel;

/** A guest browsing from the main screen: home, latest, categories, marketplace, search, go to. */
public class BrowseTest extends AppTestBase {

    /**
     * Created lazily by open, or directly by tests that need the options menu or the dialog first;
     * shown, pending and the intent checks all read it.
     */
    private MainActivity main;

    /** Picks the guest's drawer entry and waits until its screen shows. */
    private <T extends Fragment> T open(int position, Class<T> type) throws Exception {
        if (main == null) main = launch(MainActivity.class, null);
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // With a null view, the position is passed as both the position and the id, as a tap on
        // that row would report them.
        drawer.performItemClick(null, position, position);
        return shown(type);
    }

    private <T extends Fragment> T shown(Class<T> type) throws Exception {
        // The check is on the fragment's class, not just non-null, because the previous entry's
        // fragment stays shown until the transaction runs.
        waitFor(() -> type.isInstance(shownFragment(main)));
        return type.cast(shownFragment(main));
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    private static String itemAt(ListView list, int position) {
        // The cast assumes a data row; a footer position would throw here.
        return ((ItemListModel) list.getAdapter().getItem(position)).getItem_id();
    }

    private static Intent started(Activity from, Class<?> type) throws Exception {
        // peek does not consume the intent, so waiting leaves it in place for
        // getNextStartedActivity to take.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void assertOpensItem(Activity from, String userId, String itemId) throws Exception {
        Intent next = started(from, ItemDetailActivity.class);
        assertEquals(userId, next.getStringExtra("user_id"));
        assertEquals(itemId, next.getStringExtra("item_id"));
    }

    /** A scroll that comes to rest at the list's end. */
    private static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
        // the loading footer takes no selection: the last item is selected and the footer shows below it
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // Lays the list out at the new selection so its visible range reaches the end before the
        // listener reads it; for example, 5 items and a footer give count 6, and position 4 is
        // selected.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is called directly with IDLE, the state a fling ends in.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A finger's tap on the loading footer at the list's end, as the list itself handles it. */
    private static void tapFooter(ListView list) {
        // Selecting count minus 2 leaves the footer as the last child: with count 6, position 4 is
        // selected and the footer sits at 5.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(list.getChildCount() - 1);
        // The touch point is the centre of that last visible child.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the clock lets the delayed click handling that the list posts after ACTION_UP
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The URLs of the app's requests that are sent and not yet answered. */
    private List<String> pending() {
        List<String> urls = new ArrayList<>();
        // The filter always returns false, so nothing is cancelled; cancelAll is used only to
        // visit each queued, unfinished request and record its URL.
        MarketplaceApplication.getRequestQueue(main).cancelAll(r -> {
            urls.add(r.getUrl());
            return false;
        });
        return urls;
    }

    @Test
    public void homeLinkOpensThatShop() throws Exception {
        // Guest drawer position 0 is home.
        WebView web = (WebView) open(0, HomeFragment.class).getView().findViewById(R.id.webview_home);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.endsWith("/android/home"));
        String page;
        // Robolectric's WebView renders nothing, so the test fetches the page the view was told to
        // load straight from the server.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"(inapp://\\d+)\"").matcher(page);
        // Two finds: the second inapp link on the page is the one used, and the test expects it to
        // lead to shop user 2.
        assertTrue(link.find() && link.find());
        // True means the client handled the inapp URL itself, here by starting UserShopActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        UserShopActivity shop = follow(main, UserShopActivity.class);
        assertEquals("2", shop.getUser_id());
        // The title is set only once the shop's details come back, so the test waits for it.
        waitFor(() -> "Bob Lee".equals(String.valueOf(shop.getActionBar().getTitle())));
    }

    @Test
    public void latestPagesToTheLastRefreshesAndOpensItem() throws Exception {
        LatestFragment latest = open(4, LatestFragment.class);
        ListView list = latest.getListView();
        // 5 items of page 1 plus the loading footer.
        waitFor(() -> list.getCount() == 5 + 1);
        tapFooter(list); // takes no tap
        scrollToEnd(list, latest);
        // A second IDLE while page 2 is in flight must not queue a duplicate request.
        latest.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of(LATEST + "?page=2"), pending()); // one page at a time
        waitFor(() -> list.getCount() == 10 + 1);
        // Position 5 is the first row of page 2.
        assertEquals("107", itemAt(list, 5));
        scrollToEnd(list, latest);
        // Page 3 adds two rows: 12 items plus the footer.
        waitFor(() -> list.getCount() == 12 + 1);
        // the page after the last one is empty: the loading footer goes, the list stays
        scrollToEnd(list, latest);
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(12, list.getCount());
        assertEquals("101", itemAt(list, 11));
        scrollToEnd(list, latest);
        assertEquals(List.of(), pending()); // nothing is asked past the end

        // onRefreshStarted is the pull-to-refresh callback; it reloads from page 1 and drops the
        // paged rows.
        latest.onRefreshStarted(list);
        // After the refresh, the count holds page 1's five rows with no footer, yet a scroll to
        // the end still asks for page 2.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 5);
        assertEquals("112", itemAt(list, 0));
        scrollToEnd(list, latest);
        assertEquals(List.of(LATEST + "?page=2"), pending());
        waitFor(() -> list.getCount() == 10);
        tap(list, 2);
        // Row 2 of page 1 is item 110, sold by user 4.
        assertOpensItem(main, "4", "110");
    }

    /**
     * URLs compared whole with pending(), page query included.
     */
    private static final String LATEST = "http://shop.example/api/v2/latest";
    private static final String MARKET = "http://market.example/api/v2/marketplace";
    private static final String SEARCH = "http://ked.ai/api/v2/search";

    @Test
    public void categoriesLeadToChildrenOrStraightToItems() throws Exception {
        // Position 5 is categories, with 4 top-level rows.
        ListView categories = open(5, CategoryFragment.class).getListView();
        waitFor(() -> categories.getCount() == 4);
        // Row 0 has children, so a child list shows; row 2 below has none and goes straight to its
        // items.
        tap(categories, 0);
        ListView children = shown(CategoryChildFragment.class).getListView();
        assertEquals(2, children.getCount());
        tap(children, 0);
        ListView phones = shown(CategoryItemsFragment.class).getListView();
        waitFor(() -> phones.getCount() == 2);
        tap(phones, 0);
        assertOpensItem(main, "1", "103");

        // Reopening from the drawer replaces the items list with a fresh category list.
        ListView again = open(5, CategoryFragment.class).getListView();
        waitFor(() -> again.getCount() == 4);
        tap(again, 2);
        ListView books = shown(CategoryItemsFragment.class).getListView();
        waitFor(() -> books.getCount() == 2);
        assertEquals("110", itemAt(books, 0));
    }

    @Test
    public void marketplaceOpensShop() throws Exception {
        // Position 6 is the marketplace: 4 shops plus the footer.
        MarketplaceFragment market = open(6, MarketplaceFragment.class);
        ListView shops = market.getListView();
        waitFor(() -> shops.getCount() == 4 + 1);
        tapFooter(shops); // takes no tap
        // the next page fails: one request at a time, and the retry asks that page again
        server.close();
        scrollToEnd(shops, market);
        market.onScrollStateChanged(shops, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // pending still lists page 2 until its failure comes back.
        assertEquals(List.of(MARKET + "?page=2"), pending());
        View retry = market.getView().findViewById(R.id.refreshView);
        // The retry button shows once the failed answer arrives.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        startServer();
        retry.performClick();
        // The click asks for the failed page 2 again, not page 1.
        assertEquals(List.of(MARKET + "?page=2"), pending());
        waitFor(() -> pending().isEmpty());
        // The retried page 2 comes back empty, so the footer is gone and only the four shops
        // remain.
        assertEquals(4, shops.getCount());
        scrollToEnd(shops, market);
        assertEquals(List.of(), pending()); // nothing is asked past the end

        market.onRefreshStarted(shops);
        waitFor(() -> shops.getVisibility() == View.VISIBLE && shops.getCount() == 4);
        scrollToEnd(shops, market);
        assertEquals(List.of(MARKET + "?page=2"), pending());
        // Row 1 is Bob's Bikes of user 2; the intent carries both the id and the shop name.
        tap(shops, 1);
        Intent shop = started(main, UserShopActivity.class);
        assertEquals("2", shop.getStringExtra("user_id"));
        assertEquals("Bob's Bikes", shop.getStringExtra("shop_name"));
    }

    @Test
    public void searchShowsTotalPagesOnAndOpensItem() throws Exception {
        main = launch(MainActivity.class, null);
        // Submitting with true fires the query listener, which starts SearchItemActivity.
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("a", true);
        SearchItemActivity results = follow(main, SearchItemActivity.class);
        ListView list = results.getListView();
        waitFor(() -> list.getCount() == 5 + 1);
        // The first answer carries the total of 9, of which page 1 holds 5.
        assertEquals("Showing 9 Results", text(list.getRootView(), R.id.search_total));
        tapFooter(list); // takes no tap
        // Going back to the top before IDLE checks that only a stop at the end triggers paging.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        results.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of(), pending()); // a stop short of the end asks nothing
        scrollToEnd(list, results);
        results.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of(SEARCH + "?q=a&page=2"), pending());
        // Page 2 holds the remaining 4 results.
        waitFor(() -> list.getCount() == 9 + 1);
        tap(list, 6);
        // Row 6 is the second row of page 2; the intent is started by the results screen, not by
        // main.
        assertOpensItem(results, "2", "104");
        // the page after the last one is empty: the footer goes and nothing more is asked
        scrollToEnd(list, results);
        waitFor(() -> list.getFooterViewsCount() == 0);
        scrollToEnd(list, results);
        assertEquals(List.of(), pending());

        // a search made again on this screen shows its own results only
        Intent bike = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bike");
        // Delivers a new ACTION_SEARCH intent to the same activity; its list then holds the 3 bike
        // results and no footer.
        new Instrumentation().callActivityOnNewIntent(results, bike);
        waitFor(() -> text(list.getRootView(), R.id.search_total).equals("Showing 3 Results"));
        assertEquals(3, list.getCount());

        // Searching again from main starts a separate results screen.
        search.setQuery("zebra", true);
        SearchItemActivity none = follow(main, SearchItemActivity.class);
        waitFor(() -> text(none.getListView().getRootView(), R.id.search_total).equals("No Item Found\n\"zebra\""));
    }

    @Test
    public void goToTakesNumbersAsItemsAndWordsAsShops() throws Exception {
        main = launch(MainActivity.class, null);
        DialogFragment goTo = openGoTo();
        // Numeric input is looked up as an item id: 999 gives a toast, and 105 opens item 105 of
        // user 1.
        submit(goTo, "999");
        waitFor(() -> "Item not found".equals(lastToast()));
        // Non-numeric input is looked up as a shop.
        submit(goTo, "nobody");
        waitFor(() -> "Shop not found".equals(lastToast()));
        submit(goTo, "105");
        assertOpensItem(main, "1", "105");
        submit(openGoTo(), "bobbikes");
        assertEquals("2", started(main, UserShopActivity.class).getStringExtra("user_id"));
    }

    private DialogFragment openGoTo() throws Exception {
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // Drawer position 7 shows the dialog under the tag GoToFragment.
        drawer.performItemClick(null, 7, 7);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("GoToFragment") != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GoToFragment");
    }

    private static void submit(DialogFragment goTo, String input) {
        ((EditText) goTo.getDialog().findViewById(R.id.txtShopNS)).setText(input);
        // txtShopNS holds the input and btnSearch submits it.
        goTo.getDialog().findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void serverDownShowsErrorAndRetryLoads() throws Exception {
        main = launch(MainActivity.class, null);
        // The server is closed before latest opens, so its first page fails.
        server.close();
        LatestFragment latest = open(4, LatestFragment.class);
        View root = latest.getView();
        waitFor(() -> "An Error Has Occurred".equals(text(root, android.R.id.empty)));
        assertEquals("No internet connection", lastToast());
        View retry = root.findViewById(R.id.refreshView);
        assertEquals(View.VISIBLE, retry.getVisibility());

        startServer();
        // The retry reloads page 1.
        retry.performClick();
        waitFor(() -> latest.getListView().getCount() == 5);
        assertEquals("112", itemAt(latest.getListView(), 0));

        // a later page fails: the retry asks that page again, not the first one
        server.close();
        // With the server down, the end scroll asks for page 2 and fails; the retry asks page 2
        // again, and row 5 is its first row.
        scrollToEnd(latest.getListView(), latest);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        startServer();
        retry.performClick();
        waitFor(() -> latest.getListView().getCount() == 10);
        assertEquals("107", itemAt(latest.getListView(), 5));
    }

    @Test
    public void leavingAScreenBeforeItsAnswerCrashesNothing() throws Exception {
        main = launch(MainActivity.class, null);
        server.close();
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        for (int entry : new int[] { 5, 4, 6, 0 }) { // categories, latest, marketplace, home
            // Each entry's fragment replaces the previous one before that one's request has
            // failed.
            drawer.performItemClick(null, entry, entry);
            // Running the transaction now makes each switch take effect before the next click.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        DialogFragment goTo = openGoTo();
        submit(goTo, "999");
        // Cancel closes the dialog while the item lookup is still outstanding.
        goTo.getDialog().findViewById(R.id.btnCancel).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Passes once every request has finished or been dropped, with no crash along the way.
        waitFor(() -> pending().isEmpty());
    }
}
