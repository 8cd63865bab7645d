/*
 * Binds a seller's items to list rows with category, item name, price and a thumbnail photo.
 * getView recycles rows through a ViewHolder tag, so every displayed field is rewritten on every
 * call. A price of exactly "0" becomes "Ask Seller". Thumbnails load from
 * getItem_thumbnail().getImage100() through the shared Universal Image Loader singleton, with
 * memory and disk caching.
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
import ked.ai.android.model.usershop.UserItemsModel;

public class UserItemsAdapter extends BaseAdapter {
	private static final String TAG = UserItemsAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<UserItemsModel> arrUserItems;
	private ImageLoader imageLoader;
	private LayoutInflater lf;
	/**
	 * Shared by every thumbnail load in this adapter. EXACTLY scales each decoded image down to
	 * the target ImageView's size.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.error) // image shown on load error
			.bitmapConfig(Bitmap.Config.RGB_565) // image config
			.displayer(new FadeInBitmapDisplayer(400)) // image fade in
			.cacheOnDisk(true).cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	public UserItemsAdapter(ArrayList<UserItemsModel> arrUserItems,
			Context context) {
		this.arrUserItems = arrUserItems;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arrUserItems.size();
	}

	@Override
	public UserItemsModel getItem(int i) {
		return arrUserItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the position, e.g. row 4 has id 4.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder vh;
		// Only freshly inflated rows look up their four children. A recycled row's tag already
		// holds them.
		if (view == null) {
			vh = new ViewHolder();
			view = lf.inflate(R.layout.row_useritems_listview, null);
			vh.ivPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
			vh.tvCategory = (TextView) view.findViewById(R.id.txtCategory);
			vh.tvItemName = (TextView) view.findViewById(R.id.txtItemName);
			vh.tvPrice = (TextView) view.findViewById(R.id.txtPrice);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		UserItemsModel uim = arrUserItems.get(i);
		vh.tvCategory.setText(uim.getCategory_name());
		vh.tvItemName.setText(uim.getItem_name());
		// This is an exact string comparison: "0" shows "Ask Seller", but "0.0" is printed as is.
		// Both branches set the text, so a recycled row never keeps the previous item's price.
		if(!uim.getItem_price().equals("0"))
		{	
			vh.tvPrice.setText(uim.getItem_price());
		}
		else
		{
			vh.tvPrice.setText("Ask Seller");
		}
		// getItem_thumbnail() must be non-null here, or a NullPointerException leaves getView.
		imageLoader.displayImage(uim.getItem_thumbnail().getImage100(),
				vh.ivPhoto, options);
		return view;
	}

	private class ViewHolder {
		ImageView ivPhoto;
		TextView tvCategory;
		TextView tvItemName;
		TextView tvPrice;
	}
}
