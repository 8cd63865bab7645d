/*
 * Binds the comments of a forum thread to rows showing the author name, message, age text and
 * avatar. Rows are inflated once, and their views are cached in a holder stored as the row's tag.
 * Each call rewrites all four fields, makes web addresses in the message clickable, and hands the
 * avatar to the shared image loader. Row ids are positions.
 */
package ked.ai.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.util.Linkify;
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
import ked.ai.android.model.forum.ForumThreadCommentsModel;

public class ForumThreadCommentsAdapter extends BaseAdapter {

	private LayoutInflater lf;
	private final String TAG = ForumThreadCommentsAdapter.class.getSimpleName();
	private ArrayList<ForumThreadCommentsModel> items;
	private Context context;

	// for caching
	private ImageLoader imageLoader;
	/**
	 * Uses the error drawable on failure, RGB_565 bitmaps to halve memory per pixel, a 400 ms
	 * fade, disk and memory caching, and decoding down to the avatar view's size.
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
	 * Keeps the list by reference and takes the shared image loader singleton, which must be
	 * initialised with init before the first displayImage call here.
	 */
	public ForumThreadCommentsAdapter(
			ArrayList<ForumThreadCommentsModel> items, Context context) {

		this.items = items;
		this.context = context;

		// for caching
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ForumThreadCommentsModel getItem(int position) {
		return items.get(position);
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
			convertView = lf.inflate(R.layout.row_forum_thread, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.txtThreadCommentName);
			holder.tvMessage = (TextView) convertView
					.findViewById(R.id.txtThreadCommentMessage);
			holder.tvAgo = (TextView) convertView
					.findViewById(R.id.txtThreadCommentAgo);
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.imgThreadCommentAvatar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position must be below getCount(); because the list is read directly, changes to it show
		// only after the owner calls notifyDataSetChanged.
		ForumThreadCommentsModel ftcm = items.get(position);

		// for name
		holder.tvName.setText(ftcm.getName());

		// for message
		holder.tvMessage.setText(ftcm.getMessage());
		// Linkify works on the text already set, so it must run after setText. Running it on each
		// bind also re-links a recycled row that held another comment's message.
		Linkify.addLinks(holder.tvMessage, Linkify.WEB_URLS);

		// for date created
		holder.tvAgo.setText(ftcm.getAgo());
		
		//for image avatar
		imageLoader.displayImage(ftcm.getAvatar(), holder.ivAvatar,
				options);

		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvMessage;
		TextView tvAgo;
		ImageView ivAvatar;
	}
}
