/*
 * Binds a list of NavDrawerItem rows to the drawer's ListView. Count, item and id come straight
 * from the list by position. getView fills a new or recycled row with the item's icon, its title
 * in the app's typeface and, only when the item's flag is set, its counter text. The adapter keeps
 * the caller's own list, so each getView call reads whatever that list holds at the time.
 */
package nt.hindi.suvichar.sliding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nt.hindi.suvichar.R;
import nt.hindi.suvichar.miscellaneous.CommonClass;

/**
 * The drawer's rows: icon, title and, only where the item asks for it, its counter.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private Typeface tf;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		// The typeface is loaded once from the app's assets and reused for every title, rather
		// than once per row.
		this.tf = Typeface.createFromAsset(context.getAssets(), CommonClass.TYPEFACE_NAME);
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
		// Ids are plain positions, so an id names the same item only while the list's order stays
		// the same.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a recycled row from the same layout. Everything below is
		// therefore set again for each item, so no state is left from the row's previous item.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with a null parent, which is why the lint warning is suppressed;
			// the ListView attaches the row itself.
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}

		NavDrawerItem item = navDrawerItems.get(position);

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

		imgIcon.setImageResource(item.getIcon());
		txtTitle.setTypeface(tf);
		txtTitle.setText(item.getTitle());

		// Both branches set the visibility because a recycled row may still show the previous
		// item's counter. GONE also frees the counter's space for the title.
		if (item.getCounterVisibility()) {
			txtCount.setText(item.getCount());
			txtCount.setVisibility(View.VISIBLE);
		} else {
			txtCount.setVisibility(View.GONE);
		}

		return convertView;
	}
}
