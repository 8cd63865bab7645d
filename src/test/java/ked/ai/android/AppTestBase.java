/*
 * Starts the stub ApiServer before each Robolectric test and closes it after, using the port and
 * trust store named by system properties. Subclasses launch activities, follow the intents those
 * activities start, and call waitFor to pump the main looper until asynchronous answers reach the
 * views. The remaining helpers read the shown fragment, the last toast, list row counts and text
 * views.
 */
package ked.ai.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.ApiServer;

/** Starts the API stand-in for each test and drives the app's screens until the answers show. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Replaced on each startServer call, so a test can close it and start it again to take the
     * server down and bring it back.
     */
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Integer.getInteger returns null when stub.port is unset.
        server = ApiServer.start(Integer.getInteger("stub.port"), System.getProperty("javax.net.ssl.trustStore"));
    }

    @After
    public void stopServer() throws Exception {
        // Runs after every test, passed or failed.
        server.close();
    }

    /** Runs the main looper until the condition holds (Volley answers on it), at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time; each pass idles the looper first, so callbacks already
        // queued run before the condition is checked.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean done;
            try {
                done = condition.call();
            } catch (RuntimeException e) {
                // A condition that throws, such as a cast on a view that is not built yet, counts
                // as not yet true rather than failing the test.
                done = false;
            }
            if (Boolean.TRUE.equals(done)) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Sleeping gives Volley's background threads time to post their answers before the
            // next idle.
            Thread.sleep(20);
        }
    }

    /** Runs the steps with the scheme's proxy on a closed port: the network drops that scheme's requests. */
    protected static void cutOff(String scheme, ThrowingRunnable steps) throws Throwable {
        // The old value is kept so it can be restored; for example, the scheme "http" uses the
        // property http.proxyPort.
        String key = scheme + ".proxyPort", port = System.getProperty(key);
        System.setProperty(key, "1");
        try {
            steps.run();
        } finally {
            // Restoring in finally means later steps use the normal proxy even when the steps
            // throw.
            System.setProperty(key, port);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // A null intent builds the activity with its default intent; setup runs create, start and
        // resume, so the views exist when this returns.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, launched for real. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a later call sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        return launch(type, next);
    }

    protected static Fragment shownFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static int rows(ListView list) {
        // A list with no adapter counts as zero rows; when a footer is added the adapter is
        // wrapped and its count includes the footer.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
