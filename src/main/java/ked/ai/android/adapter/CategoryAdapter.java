/*
 * Feeds category rows, each showing a name and a count, to a list widget through the
 * listviewanimations ArrayAdapter. The view method inflates a row once and caches its two text
 * views in a holder stored as the row's tag. On every call it fills those views from the model at
 * the given position.
 */
package ked.ai.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.ArrayList;

import ked.ai.android.R;
import ked.ai.android.model.category.CategoryModel;

public class CategoryAdapter extends ArrayAdapter<CategoryModel> {

	private final String TAG = CategoryAdapter.class.getSimpleName();
	private LayoutInflater lf;
	private ArrayList<CategoryModel> arrCategory;
	private Context context;

	/**
	 * 
	 * @param context
	 * @param arrCategory
	 */
	public CategoryAdapter(Context context, ArrayList<CategoryModel> arrCategory) {
		// The same list is handed to the base class and also kept here, so count and lookups below
		// read it directly.
		super(arrCategory);
		this.arrCategory = arrCategory;
		this.context = context;
	}

	@Override
	public int getCount() {
		return arrCategory.size();
	}

	@Override
	public CategoryModel getItem(int position) {
		return arrCategory.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the category id string parsed as a long, so "12" gives 12; an id that is
		// not a whole number makes parseLong throw NumberFormatException.
		return Long.parseLong(getItem(position).getCategory_id());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.row_category_listview, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.tvCount = (TextView) convertView.findViewById(R.id.txtCount);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CategoryModel cm = arrCategory.get(position);

		// for title
		holder.tvTitle.setText(cm.getName());

		// for count
		holder.tvCount.setText(cm.getCount());

		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvCount;
	}

}
