/*
 * Shows a logo for three seconds, then makes sure some session exists and hands off to
 * MainActivity. If the session has neither a temporary nor a full login, a temporary user is
 * created before MainActivity starts.
 */
package ked.ai.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import ked.ai.android.R;
import ked.ai.android.utils.CreateTempUser;
import ked.ai.android.utils.SessionManager;

public class SplashScreenActivity extends FragmentActivity {

    private final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Images use RGB_565 to halve the memory per pixel compared with ARGB_8888. They fade in over
     * 400 ms, are cached in memory and on disk, and show the error drawable if loading fails.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.error)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(400))
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView splash = (ImageView) findViewById(R.id.imgLogo);
        session = new SessionManager(this);
        // Universal Image Loader
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(getString(R.string.splash_screen_asset), splash, options);

        int SPLASH_TIME_OUT = 3000;
        // The Handler is created on the main thread, so init runs there after the 3000 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, SPLASH_TIME_OUT);
    }

    private void init() {
        final boolean isTempLogin = session.isTempLoggedIn();
        final boolean isLogin = session.isLoggedIn();
        // if has no temp or permanent login session; create temp user
        if (!isTempLogin && !isLogin) {
            // The object is created only for what its constructor does; no reference to it is
            // kept.
            new CreateTempUser(getApplicationContext());
        }

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // finish() takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }
}
