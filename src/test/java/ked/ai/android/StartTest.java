package ked.ai.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;

import ked.ai.android.activity.MainActivity;
import ked.ai.android.activity.SplashScreenActivity;
import ked.ai.android.utils.SessionManager;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensMainScreenWithGuestSession() {
        SplashScreenActivity splash = launch(SplashScreenActivity.class, null);
        SessionManager session = new SessionManager(splash);
        assertTrue(!session.isTempLoggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertTrue(session.isTempLoggedIn());
        MainActivity main = follow(splash, MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        assertTrue(rows(drawer) > 5);
    }
}
