/*
 * Fills a grid with an item's photos, one image per cell, each loaded from the model's resized URL
 * by the shared image loader. It matches the photo list adapter except for the cell layout. A cell
 * is inflated once and its image view cached in a holder stored as the cell's tag. Every call
 * starts a fresh load into that view, so a reused cell shows the photo for its new position.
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

public class ItemPhotoGridAdapter extends BaseAdapter {

	// global variables
	private static final String TAG = ItemPhotoGridAdapter.class.getSimpleName();
	private LayoutInflater lf;
	private ArrayList<ItemImageModel> arrItemImage;
	private Context context;

	// for image caching
	private ImageLoader imageLoader;
	/**
	 * Uses the error drawable on failure, RGB_565 decoding, a 400 ms fade-in, disk and memory
	 * caching, and scaling to the cell's image view size.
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
	public ItemPhotoGridAdapter(Context context,
			ArrayList<ItemImageModel> arrItemImage) {
		// The list is kept by reference, and the grid sees later changes to it only after
		// notifyDataSetChanged.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.row_photo_grid, null);
			holder.item_image = (ImageView) convertView
					.findViewById(R.id.img_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position indexes the list directly, so it must be below getCount.
		ItemImageModel iim = arrItemImage.get(position);

		// for item photo
		imageLoader.displayImage(iim.getResized(), holder.item_image, options);

		return convertView;
	}

	private class ViewHolder {
		ImageView item_image;
	}

}
