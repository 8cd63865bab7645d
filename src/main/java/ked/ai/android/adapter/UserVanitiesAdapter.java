/*
 * Shows each UserVanitiesModel as a row of vanity name and count, using the row_category_listview
 * layout. getView inflates a row only when none is recycled, keeps its two TextViews in a
 * ViewHolder stored as the tag, and refills them from the item at the given position.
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
import ked.ai.android.model.usershop.UserVanitiesModel;

public class UserVanitiesAdapter extends BaseAdapter{

	private ArrayList<UserVanitiesModel> items;
	private LayoutInflater lf;
	private Context context;
	
    
	public UserVanitiesAdapter(ArrayList<UserVanitiesModel> items, Context context){
		this.items = items;
		this.context = context;    
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public UserVanitiesModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched again on every call but is used only when a new row is inflated.
		lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder vh;
		if(convertView==null){
			vh = new ViewHolder();
			convertView = lf.inflate(R.layout.row_category_listview, null);
			vh.tvCategory = (TextView) convertView.findViewById(R.id.txtTitle);
			vh.tvCount = (TextView) convertView.findViewById(R.id.txtCount);
			
			convertView.setTag(vh);
		} else {
			
			// A recycled row still shows the previous item's text until the two setText calls
			// below overwrite it.
			vh = (ViewHolder) convertView.getTag();
			
		}
		
		UserVanitiesModel uvm = items.get(position);
		vh.tvCategory.setText(uvm.getVanity_name());
		vh.tvCount.setText(uvm.getCount());
		
		return convertView;
	}
	
	private class ViewHolder{

		TextView tvCategory, tvCount;
	}

}
