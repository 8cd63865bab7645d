/*
 * Shows child category rows with a title and a count, using the same row layout as the parent
 * categories. Recycled rows are reused through a holder stored as the row's tag. Row ids are plain
 * positions, so they change whenever the list order changes.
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
import ked.ai.android.model.category.ChildModel;

public class CategoryChildAdapter extends BaseAdapter {

	private LayoutInflater lf;
	private final String TAG = CategoryChildAdapter.class.getSimpleName();
	private ArrayList<ChildModel> list;
	private Context context;

	public CategoryChildAdapter(Context context, ArrayList<ChildModel> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChildModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the parent category adapter, no id is parsed from the model, so any id string
		// works here.
		return position;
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

			// The holder rides on the row as its tag, so a recycled row skips findViewById and
			// only has its texts rewritten below.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChildModel cm = list.get(position);

		// for title
		holder.tvTitle.setText(cm.getTitle());

		// for count
		holder.tvCount.setText(cm.getCount());

		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvCount;
	}
}
