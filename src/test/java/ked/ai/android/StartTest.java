/*
 * Robolectric tests of start-up and drawer navigation, built on AppTestBase's launch, follow,
 * rows, waitFor and shownFragment helpers. One checks that the splash screen turns a guest session
 * on within three looper seconds, finishes, and leads to a main screen whose drawer has more than
 * five rows. The other switches between two list screens through drawer rows 4 and 6. It then
 * checks that the number of Volley NetworkDispatcher threads is unchanged.
 */
package ked.ai.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;

import com.android.volley.NetworkDispatcher;

import ked.ai.android.activity.MainActivity;
import ked.ai.android.activity.SplashScreenActivity;
import ked.ai.android.fragment.drawer.LatestFragment;
import ked.ai.android.fragment.drawer.MarketplaceFragment;
import ked.ai.android.utils.SessionManager;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensMainScreenWithGuestSession() {
        SplashScreenActivity splash = launch(SplashScreenActivity.class, null);
        SessionManager session = new SessionManager(splash);
        // The session is read before the looper runs, so the later assertion proves the splash
        // screen's delayed work set the flag.
        assertFalse(session.isTempLoggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertTrue(session.isTempLoggedIn());
        MainActivity main = follow(splash, MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        assertTrue(rows(drawer) > 5);
    }

    @Test
    public void screensShareOneRequestQueue() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // The baseline count is taken only after LatestFragment's list holds more than one row, so
        // dispatcher threads started for its first request are already included.
        drawer.performItemClick(null, 4, 4);
        waitFor(() -> shownFragment(main) instanceof LatestFragment
                && ((LatestFragment) shownFragment(main)).getListView().getCount() > 1);
        long dispatchers = dispatchers();
        drawer.performItemClick(null, 6, 6);
        waitFor(() -> shownFragment(main) instanceof MarketplaceFragment
                && ((MarketplaceFragment) shownFragment(main)).getListView().getCount() > 1);
        drawer.performItemClick(null, 4, 4);
        waitFor(() -> shownFragment(main) instanceof LatestFragment
                && ((LatestFragment) shownFragment(main)).getListView().getCount() > 1);
        // Equal counts mean that showing MarketplaceFragment and then LatestFragment again started
        // no new dispatcher threads, as starting another Volley RequestQueue would.
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        // Volley runs each dispatcher as its own Thread subclass, so counting live
        // NetworkDispatcher threads counts dispatchers across all running queues.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
