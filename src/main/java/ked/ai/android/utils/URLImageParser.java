/*
 * getDrawable returns an empty placeholder at once and starts an asynchronous load. When the
 * bitmap arrives, the listener sizes the placeholder to match and gives it the real drawable to
 * paint. Until then the placeholder has zero bounds and draws nothing.
 */
package ked.ai.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html.ImageGetter that loads each <img> of the HTML through Universal Image Loader and sets the
 * TextView's text again once the picture has come, so it shows.
 */
public class URLImageParser implements Html.ImageGetter {
    private Context c;
    private TextView container;

    public URLImageParser(Context c, TextView container) {
        this.c = c;
        this.container = container;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();

        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Drawable drawable = new BitmapDrawable(c.getResources(), loadedImage);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // The placeholder must take the real size, because the TextView laid it out with
                // the bounds it had when getDrawable returned.
                urlDrawable.setBounds(drawable.getBounds());
                urlDrawable.drawable = drawable;
                // Setting the same text again makes the TextView lay out and draw anew, this time
                // using the placeholder's new bounds.
                container.setText(container.getText());
            }
        });
        return urlDrawable;
    }

    private static class URLDrawable extends BitmapDrawable {
        private Drawable drawable;

        @SuppressWarnings("deprecation")
        URLDrawable() {
            super();
        }

        @Override
        public void draw(Canvas canvas) {
            // Only onLoadingComplete sets this field. It is null until loading completes, and
            // stays null if the load never succeeds.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
