/*
 * Lists a shop owner's profile as rows pairing a title with its content, in the same row layout
 * as the item details. Ids are positions.
 */
package ked.ai.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ked.ai.android.R;
import ked.ai.android.model.usershop.UserProfileModel;

public class UserProfileAdapter extends BaseAdapter {

	private LayoutInflater lf;
	private ArrayList<UserProfileModel> arrUserProfile;
	private Context context;

	public UserProfileAdapter(ArrayList<UserProfileModel> arrUserProfile,
			Context context) {
		this.arrUserProfile = arrUserProfile;
		this.context = context;
	}

	@Override
	public int getCount() {
		return arrUserProfile.size();
	}

	@Override
	public UserProfileModel getItem(int position) {
		return arrUserProfile.get(position);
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
			convertView = lf.inflate(R.layout.row_item_details, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.txtHint);
			holder.tvContent = (TextView) convertView.findViewById(R.id.txtContent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserProfileModel upm = arrUserProfile.get(position);
		holder.tvTitle.setText(upm.getRowTitle());
		holder.tvContent.setText(upm.getRowContent());

		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
	}

}
