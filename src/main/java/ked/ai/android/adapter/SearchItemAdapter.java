/*
 * Binds search results to rows showing item name, category, price and a thumbnail. Rows are
 * recycled through a ViewHolder kept in each view's tag. A price of exactly "0" is shown as "Ask
 * Seller". The thumbnail's getImage100 address is loaded through the shared Universal Image Loader
 * singleton.
 */
package ked.ai.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import ked.ai.android.R;
import ked.ai.android.model.search.SearchItemModel;

public class SearchItemAdapter extends BaseAdapter{
	
	private ArrayList<SearchItemModel> items;
	private Context context;
	private LayoutInflater lf;
	private ImageLoader imageLoader;
	
	/**
	 * One options object serves every thumbnail load. EXACTLY decodes each image scaled down to
	 * the target view's size, and RGB_565 halves memory per pixel against ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.error) //image shown on load error
	.bitmapConfig(Bitmap.Config.RGB_565) //image config
	.displayer(new FadeInBitmapDisplayer(400)) //image fade in
	.cacheOnDisk(true).cacheInMemory(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.build();

	public SearchItemAdapter(Context context, ArrayList<SearchItemModel> items) {
		this.items = items;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SearchItemModel getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the position, e.g. row 0 has id 0.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder vh;
		// Fresh rows look up their four children once and store them in the tag. Recycled rows
		// reuse them, which assumes the list passes back only views this adapter inflated.
		if (view==null) 
		{
			vh = new ViewHolder();
			view = lf.inflate(R.layout.row_search_item, null);
			
			vh.tvName = (TextView) view.findViewById(R.id.txtItemName);
			vh.tvCategory = (TextView) view.findViewById(R.id.txtCategory);
			vh.tvPrice = (TextView) view.findViewById(R.id.txtPrice);
			vh.ivThumbnail = (ImageView) view.findViewById(R.id.imgPhoto);
			view.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) view.getTag();
		}
		SearchItemModel sim = items.get(i);
		vh.tvName.setText(sim.getName());
		vh.tvCategory.setText(sim.getCategory());
		// This is an exact string comparison. "0" shows "Ask Seller", while "0.00" is not equal to
		// "0" and is printed as given.
		if(!sim.getPrice().equals("0"))
		{
			vh.tvPrice.setVisibility(View.VISIBLE);
			vh.tvPrice.setText(sim.getPrice());
		}
		else
		{
			vh.tvPrice.setText("Ask Seller");
		}
		// getThumbnail() must return non-null or this line throws NullPointerException. The loader
		// replaces whatever image a recycled row still held.
		imageLoader.displayImage(sim.getThumbnail().getImage100(), vh.ivThumbnail, options);
		return view;
	}
	private class ViewHolder
	{
		TextView tvName;
		TextView tvCategory;
		TextView tvPrice;
		ImageView ivThumbnail;
	}
}
