/*
 * Shows global chat messages as rows with the sender name, message, age text and avatar. It
 * follows the same pattern as the forum comment rows: one inflation per row, and views cached in a
 * holder stored as the row's tag. Every field is rebound on each call, web links are made
 * clickable, and avatars load through the shared image loader with per-adapter options.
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
import ked.ai.android.model.globalchat.GlobalChatModel;

public class GlobalChatAdapter extends BaseAdapter {

	private LayoutInflater lf;
	private ArrayList<GlobalChatModel> arrGlobalChat;
	private Context context;
	/**
	 * Set once in the constructor from the global singleton; the loader must be initialised before
	 * rows are drawn, or displayImage throws.
	 */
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

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param arrGlobalChat
	 */
	public GlobalChatAdapter(Context context,
			ArrayList<GlobalChatModel> arrGlobalChat) {
		this.arrGlobalChat = arrGlobalChat;
		this.context = context;

		// for caching
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return arrGlobalChat.size();
	}

	@Override
	public GlobalChatModel getItem(int position) {
		return arrGlobalChat.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a message's id shifts by one for each message inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.row_global_chat, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.txtChatName);
			holder.tvMessage = (TextView) convertView
					.findViewById(R.id.txtChatMessage);
			holder.tvAgo = (TextView) convertView.findViewById(R.id.txtChatAgo);
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.imgChatAvatar);

			// Storing the holder as the tag lets the else branch recover the cached views from a
			// recycled row without another findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GlobalChatModel gcm = arrGlobalChat.get(position);

		// for name
		holder.tvName.setText(gcm.getName());

		// for message
		holder.tvMessage.setText(gcm.getMessage());
		// Must follow setText, since Linkify scans the text already in the view; a recycled row
		// gets fresh links for the new message.
		Linkify.addLinks(holder.tvMessage, Linkify.WEB_URLS);

		// for date created
		holder.tvAgo.setText(gcm.getAgo());

		// for image avatar
		imageLoader.displayImage(gcm.getAvatar(), holder.ivAvatar, options);

		// The same view object comes back whether it was inflated now or recycled, so the list can
		// pool it again.
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvMessage;
		TextView tvAgo;
		ImageView ivAvatar;
	}

}
