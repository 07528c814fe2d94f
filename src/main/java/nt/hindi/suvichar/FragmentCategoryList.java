/*
 * Shows the category names read from the database as a numbered list, with a banner ad that
 * becomes visible only after it loads, and opens a description fragment for a tapped category.
 * onCreateView does all of the setup: it hides the keyboard, loads the shared typeface, reads the
 * names through DatabaseHelper, records a screen view and wires the adapter and item click
 * listener. A tap looks up the ids for the tapped name; if there are any,
 * FragmentCategoryDescription replaces the content of frame_container, otherwise a warning toast
 * appears. The inner adapter uses the fragment's typeface and context to draw each row.
 */
package nt.hindi.suvichar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import nt.hindi.suvichar.database.DatabaseHelper;
import nt.hindi.suvichar.miscellaneous.CommonClass;

@SuppressLint( { "ViewHolder", "InflateParams" })
public class FragmentCategoryList extends Fragment {

	private CommonClass CC;
	private DatabaseHelper DB;
	private Activity mActivity;
	private Context mContext;

	private AdView ads;

	// Category names shown in the list
	private ArrayList<String> dataList;
	private Typeface tf;

	private ListView listCategory;

	public FragmentCategoryList(Activity a, Context c) {
		this.mActivity = a;
		this.mContext = c;
	}

	// The system re-creates a fragment with no arguments after rotation or process restore;
	// onAttach then gives it the activity and context that the constructor above is given.
	public FragmentCategoryList() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The application context, not the activity, is what the asset, database and layout
		// inflater calls below receive.
		mContext = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_category_list, container,
				false);

		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus; the catch lets view setup continue
		// in that case.
		try {
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set Font Type
		tf = Typeface.createFromAsset(mContext.getAssets(), CommonClass.TYPEFACE_NAME);

		// Create Database class Object
		DB = new DatabaseHelper(mContext);

		// Create Common Class Object
		CC = new CommonClass(mContext, mActivity);

		// Load Category List
		dataList = DB.getCategoryList();

		try {
			// Google Analytics Tracking
			Tracker tracker = GoogleAnalytics.getInstance(mContext)
					.newTracker(R.xml.global_tracker);
			tracker.setScreenName(mActivity
					.getString(R.string.category_list_activity));
			tracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Create Banner adds
		ads = (AdView) v.findViewById(R.id.ads_list);
		ads.loadAd(new AdRequest.Builder().build());
		ads.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				ads.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				ads.setVisibility(View.VISIBLE);
			}
		});
		// The ad starts hidden; onAdLoaded shows it and onAdFailedToLoad keeps it gone, so no
		// empty banner space remains on failure.
		ads.setVisibility(View.GONE);

		listCategory = (ListView) v.findViewById(R.id.listCategory);
		// The adapter holds the same list that the click listener reads, so a row position maps
		// directly to its category name.
		listCategory.setAdapter(new IndexAdapter(dataList));
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// A name with no ids falls to the else branch, which shows a toast instead of
				// opening an empty description.
				ArrayList<Integer> AllId = DB
						.getCategoryID(dataList.get(pos));
				if (AllId.size() > 0) {
					FragmentCategoryDescription CategoryDescriptionFragment = new FragmentCategoryDescription(
							mActivity, mContext);

					// Pass the selected category to the description fragment
					Bundle data = new Bundle();
					// The zero-based position is passed, so the row shown as "3. " sends 2
					// together with its untrimmed name.
					data.putInt(CommonClass.CATEGORY_ITEM, pos);
					data.putString(CommonClass.CATEGORY_ITEM_TEXT, dataList.get(pos));
					CategoryDescriptionFragment.setArguments(data);

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.replace(R.id.frame_container,
							CategoryDescriptionFragment);
					ft.commit();
				} else {
					CC.toastMessage(getString(R.string.msg_no_found),
							R.drawable.ic_warning);
				}
			}
		});

		DB.close();

		return v;
	}

	// Returns true after passing the activity's menu inflater to the fragment's own
	// onCreateOptionsMenu.
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = mActivity.getMenuInflater();
		super.onCreateOptionsMenu(menu, inflater);
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	// Sends one event hit under the category_list_name category, with the given action and label,
	// tagged with this screen's name.
	public void analyticEventHit(String Action, String Label) {
		// Google Analytics event tracking
		Tracker tracker = GoogleAnalytics.getInstance(mContext)
				.newTracker(R.xml.global_tracker);
		tracker.setScreenName(mActivity
				.getString(R.string.category_list_activity));
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(mActivity.getString(R.string.category_list_name))
				.setAction(Action).setLabel(Label).build());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Draws each category as a numbered row in the shared typeface.
	public class IndexAdapter extends BaseAdapter {
		private ArrayList<String> dataList;

		public IndexAdapter(ArrayList<String> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the category name.
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflate the custom Layout
			LayoutInflater inflaterlist = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is not reused.
			View view = inflaterlist.inflate(R.layout.custom_index_item, null);

			TextView list_item_title = (TextView) view
					.findViewById(R.id.list_item_title);
			list_item_title.setTypeface(tf);
			// Numbers rows from 1 and trims the name, so position 0 holding " abc " shows as "1.
			// abc".
			list_item_title.setText((position + 1) + ". "
					+ dataList.get(position).trim());
			return view;
		}
	}

}
