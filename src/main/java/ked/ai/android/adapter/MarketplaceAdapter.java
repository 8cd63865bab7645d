/*
 * Binds each MarketplaceModel to a seller row: name, shop description, total, avatar image, a
 * verified badge and a trust-level label. getView reuses recycled rows through a ViewHolder tag,
 * so every field that can differ between sellers has to be set on every call. That is why the
 * badge and the label set their visibility in each branch. Avatars come through the shared
 * Universal Image Loader singleton with cached, fade-in options.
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
import ked.ai.android.model.marketplace.MarketplaceModel;

public class MarketplaceAdapter extends BaseAdapter {
	private static final String TAG = MarketplaceAdapter.class.getSimpleName();
	private ArrayList<MarketplaceModel> arrMarketList = null;
	private Context context;
	private LayoutInflater lf;
	private ImageLoader imageLoader;
	/**
	 * Shared by all avatar loads. RGB_565 stores two bytes per pixel, half of ARGB_8888, and keeps
	 * no transparency.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.error) // image shown on load error
			.bitmapConfig(Bitmap.Config.RGB_565) // image config
			.displayer(new FadeInBitmapDisplayer(400)) // image fade in
			.cacheOnDisk(true).cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	public MarketplaceAdapter(ArrayList<MarketplaceModel> arrMarketList,
			Context context) {
		this.arrMarketList = arrMarketList;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arrMarketList.size();
	}

	@Override
	public MarketplaceModel getItem(int i) {
		return arrMarketList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id equals the position, e.g. row 5 has id 5.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder vh;
		// A new row caches its six child views in the tag. Recycled rows skip the lookups and
		// reuse the cached references.
		if (view == null) {
			vh = new ViewHolder();
			view = lf.inflate(R.layout.row_marketplace, null);

			vh.tvCount = (TextView) view.findViewById(R.id.txtCount);
			vh.tvDescription = (TextView) view.findViewById(R.id.txtDescription);
			vh.tvName = (TextView) view.findViewById(R.id.txtName);
			vh.tvTrust = (TextView) view.findViewById(R.id.txtTrust);
			vh.tvVerify = (TextView) view.findViewById(R.id.txtVerify);
			vh.ivAvatar = (ImageView) view.findViewById(R.id.imgAvatar);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		MarketplaceModel mm = arrMarketList.get(i);
		vh.tvName.setText(mm.getName());
		vh.tvDescription.setText(mm.getShop_desc());
		vh.tvCount.setText(mm.getTotal());
		imageLoader.displayImage(mm.getAvatar(), vh.ivAvatar, options);
		// Both branches set visibility because a recycled row may still show the badge left by a
		// verified seller. Any nonzero value counts as verified, e.g. 1 or 2.
		if (mm.getIs_verified()==0) {
			vh.tvVerify.setVisibility(View.GONE);
		}else{
			vh.tvVerify.setVisibility(View.VISIBLE);
			vh.tvVerify.setText("Verified Seller");
		}
		
		// The trust level arrives as text. parseInt throws NumberFormatException for input such as
		// "" or "85.5", and that exception leaves getView.
		int trust_lvl = Integer.parseInt(mm.getTrust_level());
		// Three bands. Below 1 hides the label, e.g. "0". From 1 to 89 the label uses the plain
		// background, e.g. "45" gives "Trust Level 45%". From 90 up it uses the green background,
		// e.g. "90". Together the tests cover every int, so exactly one branch runs.
		if(trust_lvl < 1)
		{
			vh.tvTrust.setVisibility(View.GONE);
		}
		else if(trust_lvl > 0 && trust_lvl < 90)
		{
			vh.tvTrust.setVisibility(View.VISIBLE);
			vh.tvTrust.setBackgroundResource(R.drawable.trust_level_bg);
			vh.tvTrust.setText("Trust Level "+mm.getTrust_level()+"%");
		}
		else if(trust_lvl > 89)
		{
			vh.tvTrust.setVisibility(View.VISIBLE);
			vh.tvTrust.setBackgroundResource(R.drawable.trust_level_green_bg);
			vh.tvTrust.setText("Trust Level "+mm.getTrust_level()+"%");
		}
		return view;
	}

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvCount;
		TextView tvDescription;
		TextView tvName;
		TextView tvTrust;
		TextView tvVerify;
	}
}
