/*
 * Lists an item's detail fields as rows that pair a hint label with its content text. Each row is
 * inflated once, with its two text views cached in a holder stored as the row's tag. Both texts
 * are rewritten on every call, so recycled rows show the right pair. Ids are positions.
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
import ked.ai.android.model.itemdetails.ItemDetailModelExploded;

public class ItemDetailsAdapter extends BaseAdapter {

	private LayoutInflater lf;
	private ArrayList<ItemDetailModelExploded> arrItemDetail;
	private Context context;

	public ItemDetailsAdapter(ArrayList<ItemDetailModelExploded> arrItemDetail,
			Context context) {
		this.arrItemDetail = arrItemDetail;
		this.context = context;
	}

	@Override
	public int getCount() {
		return arrItemDetail.size();
	}

	@Override
	public ItemDetailModelExploded getItem(int position) {
		return arrItemDetail.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched from the stored context on every call, so that context is used
		// for as long as the list draws rows.
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.row_item_details, null);
			holder.tvHint = (TextView) convertView
					.findViewById(R.id.txtHint);
			holder.tvContent = (TextView) convertView.findViewById(R.id.txtContent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position is expected to be below getCount, which reads this same list; if the list
		// shrinks without the widget being notified, get throws IndexOutOfBoundsException.
		ItemDetailModelExploded idme = arrItemDetail.get(position);

		// for hint
		holder.tvHint.setText(idme.getHint());

		// for content
		holder.tvContent.setText(idme.getContent());

		return convertView;
	}

	private class ViewHolder {
		TextView tvHint;
		TextView tvContent;
	}

}
