/*
 * Runs the app end to end: it starts stub.ApiServer in a separate JVM with this test's class path,
 * port and trust store, then drives the splash screen under Robolectric until it hands off to the
 * main screen. It prints the main screen's title and each drawer row, with non-section rows
 * indented deeper. The server process is destroyed in the finally block, even when a step throws.
 */
package ked.ai.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

import ked.ai.android.activity.MainActivity;
import ked.ai.android.activity.SplashScreenActivity;
import ked.ai.android.model.navdrawer.NavDrawerItem;

/** The README's start command: the API stand-in as its own process, then the launcher under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "stub.ApiServer",
                System.getProperty("stub.port"), System.getProperty("javax.net.ssl.trustStore"))
                .redirectErrorStream(true).start();
        try {
            // Blocks until the server prints its first line, with stdout and stderr merged, so the
            // activities don't start before the server has produced output; readLine gives null if
            // the process exits first.
            System.out.println(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Robolectric's main looper is paused, so this advances it three seconds to run the
            // tasks the splash screen posted for that span, including starting the next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Robolectric only records the start, so the recorded intent is replayed into a fresh
            // MainActivity below, keeping any extras the splash screen set.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("Main screen: " + main.getActionBar().getTitle());
            ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                NavDrawerItem item = (NavDrawerItem) drawer.getAdapter().getItem(i);
                System.out.println((item.isSection() ? "  " : "    ") + item.getTitle());
            }
        } finally {
            server.destroy();
        }
    }
}
