/*
 * Lists custom lists by their vanity name, one text view per row. Rows are inflated once, with the
 * text view cached in a holder stored as the row's tag, and the name is rewritten on each call.
 * Ids are positions.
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
import ked.ai.android.model.list.CustomListModel;

public class ManageListAdapter extends BaseAdapter {

	private LayoutInflater lf;
	private ArrayList<CustomListModel> items;
	private Context context;

	public ManageListAdapter(Context context, ArrayList<CustomListModel> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CustomListModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position ids change whenever items are inserted or removed ahead of a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// Only the first inflation of each view pays for findViewById; later calls take the
			// else branch and reuse the holder.
			convertView = lf.inflate(R.layout.row_manage_list, null);
			holder.tvVanityName = (TextView) convertView
					.findViewById(R.id.txtVanityName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CustomListModel clm = items.get(position);

		// for vanity name
		holder.tvVanityName.setText(clm.getVanity_name());

		return convertView;
	}

	private class ViewHolder {
		TextView tvVanityName;
	}

}
