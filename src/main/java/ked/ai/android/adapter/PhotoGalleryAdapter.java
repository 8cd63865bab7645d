/*
 * Supplies ViewPager pages for a swipeable photo gallery, one page per ItemImageModel, loading
 * each image from its getResized address into a zoomable TouchImageView. instantiateItem adds the
 * inflated page to the container and returns that same view as the page key. isViewFromObject
 * matches by identity and destroyItem removes that view, and both methods cast the key, so they
 * rely on the page layout's root being a RelativeLayout.
 */
package ked.ai.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import ked.ai.android.R;
import ked.ai.android.model.itemdetails.ItemImageModel;
import ked.ai.android.utils.TouchImageView;

public class PhotoGalleryAdapter extends PagerAdapter{
	private Activity _activity;
	private ArrayList<ItemImageModel> photos;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Context mContext;
	/**
	 * Overwritten by every instantiateItem, so it holds the most recently created page. Because
	 * the pager also builds neighbouring pages, that need not be the page on screen.
	 */
	private TouchImageView imgDisplay;
	
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.error) // image shown on load error
			.bitmapConfig(Bitmap.Config.RGB_565) // image config
			.displayer(new FadeInBitmapDisplayer(400)) // image fade in
			.cacheOnDisk(true).cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	public PhotoGalleryAdapter(ArrayList<ItemImageModel> mPhotos,
			Context context, Activity activity) {
		this.photos = mPhotos;
		this.mContext = context;
		this._activity = activity;
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// The cast throws ClassCastException if the key is not a RelativeLayout. The identity test
		// works because instantiateItem returned the view itself as the key.
		return view == ((RelativeLayout) o);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}
	
	@Override
	public View instantiateItem(ViewGroup container, int i) {
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the container with attachToRoot false gives the page the container's layout
		// parameters without adding it. The explicit addView below does the adding; adding an
		// already-attached view would throw IllegalStateException.
		View viewLayout = inflater.inflate(R.layout.content_gallery_images, container, false);
		
		imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);

		ItemImageModel iim = photos.get(i);
		imageLoader.displayImage(iim.getResized(), imgDisplay, options);
		container.addView(viewLayout);
		return viewLayout;
	}
}
