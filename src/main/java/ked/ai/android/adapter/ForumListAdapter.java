/*
 * Turns forum topics into rows with a title, description, age text and owner avatar. Each row is
 * inflated once, and its four views are cached in a holder kept as the row's tag. Every call
 * rebinds all four views, so a recycled row never shows an earlier topic. Avatars go through the
 * shared image loader singleton, using one options set held per adapter.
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
import ked.ai.android.model.forum.ForumListModel;

public class ForumListAdapter extends BaseAdapter {

	// global variable
	private static final String TAG = ForumListAdapter.class.getSimpleName();
	private LayoutInflater lf;
	private ArrayList<ForumListModel> arrForumList = null;
	private Context context;

	// for image caching
	private ImageLoader imageLoader;
	/**
	 * Failed loads show the error drawable, and bitmaps use RGB_565 at two bytes per pixel instead
	 * of four. Images fade in over 400 ms, are cached both on disk and in memory, and are decoded
	 * down to the target view's size.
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
	 * @param arrForumList
	 * @param context
	 */
	public ForumListAdapter(ArrayList<ForumListModel> arrForumList,
			Context context) {
		this.arrForumList = arrForumList;
		this.context = context;

		// The loader is a process-wide singleton and must be configured with init before
		// displayImage is first called.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arrForumList.size();
	}

	@Override
	public ForumListModel getItem(int position) {
		return arrForumList.get(position);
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
			convertView = lf.inflate(R.layout.row_forum_list, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.txtForumTitle);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.txtForumDescription);
			holder.tvAgo = (TextView) convertView.findViewById(R.id.txtForumAgo);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.imgForumAvatar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All four views are rebound from this model below, including the avatar load, so a
		// recycled row never keeps another topic's text or image.
		ForumListModel flm = arrForumList.get(position);

		// for title
		holder.tvTitle.setText(flm.getTitle());

		// for description
		holder.tvDescription.setText(flm.getDescription());

		// for date created
		holder.tvAgo.setText(flm.getAgo());

		// for image avatar
		imageLoader.displayImage(flm.getOwner_avatar(), holder.ivAvatar,
				options);
		
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvDescription;
		TextView tvAgo;
		ImageView ivAvatar;
	}

}
