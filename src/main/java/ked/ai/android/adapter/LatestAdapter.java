/*
 * Shows the latest item listings as rows with a name, category, price and thumbnail. Each row is
 * inflated once, and its views plus an image wrapper for the thumbnail are cached in a holder
 * stored as the row's tag. Every call rebinds all fields. Row ids come from the items' own ids,
 * and a price of "0" is shown as a prompt to ask the seller.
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
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

import ked.ai.android.R;
import ked.ai.android.model.itemdetails.ItemListModel;

public class LatestAdapter extends BaseAdapter {
	private LayoutInflater lf;
	private ArrayList<ItemListModel> arrItemList;
	private Context context;
	private ImageLoader imageLoader;

	// caching options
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

	public LatestAdapter(Context context, ArrayList<ItemListModel> arrItemList) {
		this.arrItemList = arrItemList;
		this.context = context;

		// for caching
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		return arrItemList.size();
	}

	@Override
	public ItemListModel getItem(int position) {

		return arrItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Parses the item id string, so "345" gives row id 345; a non-numeric id makes parseLong
		// throw NumberFormatException.
		return Long.parseLong(getItem(position).getItem_id());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.row_latest_listview, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.txtItemName);
			holder.tvCategory = (TextView) convertView
					.findViewById(R.id.txtCategory);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			holder.ivThumbnail = (ImageView) convertView
					.findViewById(R.id.imgPhoto);

			// The wrapper is created once per row and reused on every bind. Passing false stops
			// the loader from using the view's measured width and height when it chooses a decode
			// size.
			holder.imageAware = new ImageViewAware(holder.ivThumbnail, false);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row reads the thumbnail's getImage100 URL, so each model needs a non-null
		// thumbnail object.
		ItemListModel ilm = arrItemList.get(position);

		// for category
		holder.tvCategory.setText(ilm.getCategory());

		// for name
		holder.tvName.setText(ilm.getName());

		// for price
		if (!ilm.getPrice().equals("0")) {
			holder.tvPrice.setVisibility(View.VISIBLE);
			holder.tvPrice.setText(ilm.getPrice());
		} else {
			holder.tvPrice.setText("Ask Seller");
		}

		// for thumbnail
		imageLoader.displayImage(ilm.getThumbnail().getImage100(),
				holder.imageAware, options);

		return convertView;
	}

	private class ViewHolder {
		TextView tvCategory;
		TextView tvName;
		TextView tvPrice;
		ImageView ivThumbnail;
		ImageAware imageAware;
	}

}
