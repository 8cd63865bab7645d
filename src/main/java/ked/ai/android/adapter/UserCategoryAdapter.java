/*
 * Lists a shop's categories, one row per UserCategoriesModel with the category name and its count.
 * Rows are recycled through a ViewHolder kept in each view's tag. No images are loaded, so no
 * image loader is set up.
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
import ked.ai.android.model.usershop.UserCategoriesModel;

public class UserCategoryAdapter extends BaseAdapter {
	private ArrayList<UserCategoriesModel> items;
	private Context context;
	private LayoutInflater lf;

	public UserCategoryAdapter(ArrayList<UserCategoriesModel> items,
			Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public UserCategoriesModel getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the position, e.g. row 2 has id 2, so ids shift when the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder vh;
		// A new row caches its two text views in the tag. Recycled rows come back with that tag
		// and skip the lookups, and both fields are rewritten below.
		if (view == null) {
			vh = new ViewHolder();
			view = lf.inflate(R.layout.row_category_listview, null);

			vh.tvCategory = (TextView) view.findViewById(R.id.txtTitle);
			vh.tvCount = (TextView) view.findViewById(R.id.txtCount);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		UserCategoriesModel ucm = items.get(i);
		vh.tvCategory.setText(ucm.getCategory_name());
		vh.tvCount.setText(ucm.getCount());
		return view;
	}

	private class ViewHolder {
		TextView tvCategory;
		TextView tvCount;
	}
}
