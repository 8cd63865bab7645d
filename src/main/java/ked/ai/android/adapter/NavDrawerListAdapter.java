/*
 * Feeds the navigation drawer with two kinds of rows, section headers and menu entries.
 * Item.isSection tells them apart, and the item is cast to NavDrawerItemSection or NavDrawerItem
 * accordingly. Unlike the other adapters there is no ViewHolder: each call inflates a fresh layout
 * for the row's kind, so a header's view is never handed to an entry or the reverse. The inflater
 * is fetched once in the constructor.
 */
package ked.ai.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ked.ai.android.R;
import ked.ai.android.model.navdrawer.Item;
import ked.ai.android.model.navdrawer.NavDrawerItem;
import ked.ai.android.model.navdrawer.NavDrawerItemSection;

public class NavDrawerListAdapter extends BaseAdapter{
	private final String TAG = NavDrawerListAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private LayoutInflater lf;
	
	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// For a null entry all inflation is skipped and convertView is returned as passed, which
		// may itself be null.
		Item i = navDrawerItems.get(position);
		if(i!=null)
		{
			if(i.isSection())
			{
				NavDrawerItemSection ndis = (NavDrawerItemSection) i;
				v = lf.inflate(R.layout.list_item_section, null);

				v.setOnClickListener(null);
				// setOnLongClickListener turns long-clickable on even for a null listener, so
				// setLongClickable(false) has to come after it.
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView tvSection = (TextView) v.findViewById(R.id.list_item_section_text);
				// Header titles are upper-cased with the default locale, e.g. "Account" becomes
				// "ACCOUNT".
				tvSection.setText(ndis.getTitle().toUpperCase());
			}
			else
			{
				NavDrawerItem ndi =(NavDrawerItem) i;
				v = lf.inflate(R.layout.drawer_list_item, null);
				ImageView imgIcon = (ImageView) v.findViewById(R.id.icon);
				View iconLayout = v.findViewById(R.id.linearLayout1);
				TextView txtTitle = (TextView) v.findViewById(R.id.title);
				TextView txtTitleDesc = (TextView) v.findViewById(R.id.nav_description);
				TextView txtCount = (TextView) v.findViewById(R.id.counter);

				imgIcon.setImageResource(ndi.getIcon());
				iconLayout.setBackgroundResource(ndi.getIconColor());
				txtTitle.setText(ndi.getTitle());
				txtTitleDesc.setText(ndi.getTitleDescription());
				// Every entry row is inflated anew, so the shown case needs no explicit VISIBLE
				// reset; only the hidden case touches visibility.
				if(ndi.getCounterVisibility())
				{
					txtCount.setText(ndi.getCount());
				}
				else
				{
					txtCount.setVisibility(View.GONE);
				}
			}
		}
		return v;
	}

}
