/*
 * Shows an item's photos as rows that each hold a single image, loaded from the model's resized
 * URL by the shared image loader. The row is inflated once, with its image view cached in a holder
 * stored as the row's tag. Each call starts a new load into that view, so a recycled row switches
 * to the photo at its new position.
 */
package ked.ai.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import ked.ai.android.R;
import ked.ai.android.model.itemdetails.ItemImageModel;

public class ItemPhotoAdapter extends BaseAdapter {

	// global variables
	private static final String TAG = ItemPhotoAdapter.class.getSimpleName();
	private LayoutInflater lf;
	private ArrayList<ItemImageModel> arrItemImage;
	private Context context;

	// for image caching
	private ImageLoader imageLoader;
	/**
	 * Loads that fail show the error drawable. Bitmaps are decoded as RGB_565, faded in over 400
	 * ms, kept in both disk and memory caches, and scaled to the image view's size.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	// resource or drawable
			.showImageOnFail(R.drawable.error)
			// bitmap config
			.bitmapConfig(Bitmap.Config.RGB_565)
			// fade in
			.displayer(new FadeInBitmapDisplayer(400))
			// if cache on disk
			.cacheOnDisk(true)
			// if cache in memory
			.cacheInMemory(true)
			// scale exactly to the view size
			.imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param arrItemImage
	 */
	public ItemPhotoAdapter(Context context,
			ArrayList<ItemImageModel> arrItemImage) {
		// The list is kept by reference, so count and lookups follow whatever the caller later
		// puts in it.
		this.arrItemImage = arrItemImage;
		this.context = context;

		// for caching
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arrItemImage.size();
	}

	@Override
	public ItemImageModel getItem(int position) {
		return arrItemImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same photo gets a new id if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.row_photo_listview, null);
			holder.item_image = (ImageView) convertView
					.findViewById(R.id.img_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ItemImageModel iim = arrItemImage.get(position);

		// for item photo
		imageLoader.displayImage(iim.getResized(), holder.item_image, options);

		return convertView;
	}

	private class ViewHolder {
		ImageView item_image;
	}

}
