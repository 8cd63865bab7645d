/*
 * Binds VanityItemsDetailModel entries to grid cells that show only a photo. getView inflates
 * row_useritems_gridview when no recycled cell is offered, keeps its ImageView in a ViewHolder set
 * as the cell's tag, and on reuse reads the holder back. Each image then loads through the shared
 * ImageLoader singleton with this adapter's options.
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
import ked.ai.android.model.usershop.VanityItemsDetailModel;

public class UserListGridAdapter extends BaseAdapter{

	private ArrayList<VanityItemsDetailModel> arrCustomList;
	private LayoutInflater lf;
	private Context context;
    private ImageLoader imageLoader;
    /**
     * Failed loads show R.drawable.error; RGB_565 decodes at two bytes per pixel; there is a 400
     * ms fade-in, and images are cached in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.error)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .displayer(new FadeInBitmapDisplayer(400))
    .cacheOnDisk(true)
    .cacheInMemory(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .build();

    /**
     * The caller's list is held by reference, so items the caller adds appear once
     * notifyDataSetChanged is called.
     */
    public UserListGridAdapter(ArrayList<VanityItemsDetailModel> arrCustomList, Context context) {
		super();
		this.arrCustomList = arrCustomList;
		this.context = context;    
        imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arrCustomList.size();
	}

	@Override
	public VanityItemsDetailModel getItem(int position) {
		return arrCustomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder vh;
		// A null convertView means a new cell, which needs the tag set; a recycled cell already
		// carries its holder.
		if(convertView == null){	
			vh = new ViewHolder();
			convertView = lf.inflate(R.layout.row_useritems_gridview, null);
			vh.ivPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			convertView.setTag(vh);
		}
		else {
			
			vh = (ViewHolder) convertView.getTag();
			
		}

		VanityItemsDetailModel vidm = arrCustomList.get(position);
		// The first image's filename is the URL, so each item needs at least one image or get(0)
		// throws.
		imageLoader.displayImage(vidm.getImages().get(0).getFilename(), vh.ivPhoto, options);
		
		return convertView;
	}
	private class ViewHolder {
		ImageView ivPhoto;
	}

}
