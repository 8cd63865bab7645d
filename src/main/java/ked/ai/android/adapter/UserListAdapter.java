/*
 * Binds a list of VanityItemsDetailModel entries to list rows showing category, name, price and a
 * photo. getView inflates row_useritems_listview only when no recycled row is offered, keeps its
 * four child views in a ViewHolder stored as the row's tag, and reuses that holder when the list
 * hands the row back. Photos load through the shared ImageLoader singleton using one options
 * object built per adapter.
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
import ked.ai.android.model.usershop.VanityItemsDetailModel;

public class UserListAdapter extends BaseAdapter{

	private ArrayList<VanityItemsDetailModel> items;
	private LayoutInflater lf;
	private Context context;
    private ImageLoader imageLoader;
    /**
     * Failed loads show R.drawable.error; RGB_565 stores two bytes per pixel instead of four;
     * images fade in over 400 ms and are cached both in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.error)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .displayer(new FadeInBitmapDisplayer(400))
    .cacheOnDisk(true)
    .cacheInMemory(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .build();

	public UserListAdapter(ArrayList<VanityItemsDetailModel> items, Context context){
			this.items = items;
			this.context = context;   
            imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public VanityItemsDetailModel getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever items are inserted or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder vh;
			if(convertView==null){
				vh = new ViewHolder();
				convertView = lf.inflate(R.layout.row_useritems_listview, null);
				
				vh.ivPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
				vh.tvCategory = (TextView) convertView.findViewById(R.id.txtCategory);
				vh.tvItemName = (TextView) convertView.findViewById(R.id.txtItemName);
				vh.tvPrice = (TextView) convertView.findViewById(R.id.txtPrice);

				convertView.setTag(vh);
			} else {

				vh = (ViewHolder) convertView.getTag();
				
			}
			
			VanityItemsDetailModel vidm = items.get(position);
			vh.tvCategory.setText(vidm.getCategory());
			vh.tvItemName.setText(vidm.getName());

			// Only the exact string "0" maps to "Ask Seller"; a value such as "0.00" is shown as
			// is, and a null price throws here.
			if (!vidm.getPrice().equals("0")){
				vh.tvPrice.setText(vidm.getPrice());
			} else {
				vh.tvPrice.setText("Ask Seller");
			}

			// Only the first image is shown, so getImages() must hold at least one entry or get(0)
			// throws.
			imageLoader.displayImage(vidm.getImages().get(0).getFilename(), vh.ivPhoto, options);

			return convertView;
		}

		private class ViewHolder{

			ImageView ivPhoto;
			TextView tvCategory, tvItemName, tvPrice;
		}

}
