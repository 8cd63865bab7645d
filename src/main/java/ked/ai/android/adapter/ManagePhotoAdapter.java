/*
 * Fills a list or grid with one image cell per ItemImageModel, loading each picture from its
 * getImage100 address through the shared Universal Image Loader singleton. The adapter reads the
 * list it was given on every call, so after the caller changes that list, notifyDataSetChanged is
 * needed before the view shows the change. Rows are recycled through a ViewHolder stored in each
 * view's tag, so the image lookup runs once per inflated row.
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
import ked.ai.android.utils.Authenticate;

public class ManagePhotoAdapter extends BaseAdapter{
	private ArrayList<ItemImageModel> items;
	private Context context;
	private LayoutInflater lf;
	private ImageLoader imageLoader;
	Authenticate encrypt;
	/**
	 * Built once per adapter and passed to every displayImage call. With both caches on, a cell
	 * scrolled back into view is served from cache rather than fetched again.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.error) //image shown on load error
	.bitmapConfig(Bitmap.Config.RGB_565) //image config
	.displayer(new FadeInBitmapDisplayer(400)) //image fade in
	.cacheOnDisk(true)
	.cacheInMemory(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.build();
	
	public ManagePhotoAdapter(ArrayList<ItemImageModel> items, Context context) {
		this.items = items;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ItemImageModel getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is just the position, e.g. row 3 has id 3, so ids shift when items are
		// inserted or removed.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder vh;
		if(view==null)
		{
			vh = new ViewHolder();
			// Only fresh rows reach this branch; the tag set below is what later calls cast back
			// to ViewHolder, so a recycled view must be one this adapter inflated.
			view = lf.inflate(R.layout.row_manage_photo_list, null);
			
			vh.ivPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
			
			view.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) view.getTag();
		}
		
		ItemImageModel iim = items.get(i);
		// Displaying image with universal image loader
		imageLoader.displayImage(iim.getImage100(), vh.ivPhoto, options);
		return view;
	}
	private class ViewHolder
	{
		ImageView ivPhoto;
	}
}
