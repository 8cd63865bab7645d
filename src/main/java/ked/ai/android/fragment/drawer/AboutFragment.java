/*
 * Shows a single logo image. The view is inflated with its ImageView, then, once the activity
 * exists, the shared image loader fetches the image whose address is held in a string resource and
 * displays it with the options below.
 */
package ked.ai.android.fragment.drawer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import ked.ai.android.R;

public class AboutFragment extends Fragment {
    private ImageView image;
    private ImageLoader imageLoader;

    /**
     * Options for the logo load: a 400 ms fade-in, RGB_565 bitmaps, exact scaling to the view,
     * caching in memory and on disk, and the error drawable when the load fails.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.error)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(400))
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        image = (ImageView) rootView.findViewById(R.id.imgLogo);
        imageLoader = ImageLoader.getInstance();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so image and imageLoader are already set when the load starts.
        imageLoader.displayImage(getActivity().getResources().getString(R.string.splash_screen_asset), image, options);
    }
}
