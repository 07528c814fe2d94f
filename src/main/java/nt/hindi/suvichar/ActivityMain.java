/*
 * Runs the app's main screen: a navigation drawer whose rows either swap the fragment in the
 * content frame or open a store page. onCreate sets up the action bar, analytics, a repeating
 * interstitial-ad runnable and the drawer, then shows row 0 through displayView. drawerItems
 * rebuilds the drawer rows with counts from DatabaseHelper and restores the checked row and
 * subtitle from shared preferences. displayView writes those preferences whenever a row that shows
 * a fragment is chosen. The Handler-driven ad task starts in onCreate and its pending callback is
 * removed in onDestroy.
 */
package nt.hindi.suvichar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import nt.hindi.suvichar.database.DatabaseHelper;
import nt.hindi.suvichar.miscellaneous.CommonClass;
import nt.hindi.suvichar.sliding.NavDrawerItem;
import nt.hindi.suvichar.sliding.NavDrawerListAdapter;

@SuppressLint({"InflateParams", "Recycle", "NewApi"})
public class ActivityMain extends ActionBarActivity {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	int mPosition = -1;
	String mTitle = "";
	// Used by drawerItems for the row counters and by displayView for its empty checks on the
	// random and favourite rows.
	private DatabaseHelper DB;
	// Holds drawer state, not font settings: the int DrawerItem (checked row, default 0) and the
	// string DrawerSubTitle (action bar subtitle, default the first drawer title).
	private SharedPreferences changeFontPref;
	private Context mContext;
	private CommonClass CC;

	String pageType;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;

	// Refilled on each drawerItems call. Index i must match case i in displayView, because taps
	// pass the list position straight through.
	String[] mDrawerItemTitle;
	public TypedArray mDrawerItemImages;

	// For interstitial ads
	private Handler mHandler;
	private int mInterval = 80000; // 80 seconds

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// ADD TITLE TO ACTION BAR
		getSupportActionBar().setTitle(getString(R.string.app_name));
		// A transparent drawable as the icon keeps the action bar from showing the launcher icon.
		getSupportActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));

		// SET ACTION BAR BACKGROUND COLOR
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(getString(R.string.header_color))));

		
		// Google Analytics tracker Activity Screen
		try {
			// A new tracker is built from the XML config and sends one screen-view hit. Any
			// failure is printed and startup continues.
			Tracker t = GoogleAnalytics.getInstance(this).newTracker(
					R.xml.global_tracker);
			t.setScreenName(getString(R.string.dashboard_activity));
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Logs a Base64 SHA digest of every signing certificate under the tag "HASH KEY".
		// Base64.DEFAULT ends each logged value with a newline. Both caught exceptions are
		// ignored and startup continues.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("HASH KEY", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		// Start repeating interstitial ad task
		mHandler = new Handler();
		// Null when the launching intent carries no such extra.
		pageType = getIntent().getStringExtra(CommonClass.PAGE);
		// mHandler must be assigned before this call because run posts itself back through it. The
		// first ad request goes out now, and later ones follow every mInterval.
		startRepeatingTask();

		// The same preference file holds both drawer keys.
		changeFontPref = getSharedPreferences(CommonClass.PREF_NAME, Context.MODE_PRIVATE);
		CC = new CommonClass(this, this);
		DB = new DatabaseHelper(ActivityMain.this);

		// ************** Check pending notification on menu open ***************
		if (CC.checkPendingNotification()) {
			CC.displayNotification();
		}
		// ************** Check pending notification on menu open ***************

		// ***************FOR SLIDER START****************
		mTitle = (String) getTitle();

		// The list view and navDrawerItems must exist before the drawerItems call below, which
		// fills and binds them.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		navDrawerItems = new ArrayList<NavDrawerItem>();

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, // nav
																		// menu
																		// toggle
																		// icon
				R.drawable.ic_navigation_drawer, // nav drawer image to replace
													// 'Up' caret
				R.string.app_name, // "open drawer" description for accessibility
				R.string.app_name // "close drawer" description for
									// accessibility
		) {
			// Rebuilding the rows on close and on open refreshes the counters after fragments
			// change database contents.
			public void onDrawerClosed(View view) {
				drawerItems();

				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				drawerItems();
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};

		// Hide soft keyboard
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus. The resulting NullPointerException
		// is caught here, so startup goes on.
		try {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run before displayView(0), because displayView reads mDrawerItemTitle, which this
		// call fills.
		drawerItems();

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Startup always shows row 0, overwriting any stored DrawerItem with 0.
		displayView(0);
		// ***************FOR SLIDER END****************
		DB.close();
	}

	// Rebuilds the eight drawer rows from two resource arrays. The arrays need at least eight
	// entries, or indexing throws. Called at startup and on each drawer open or close.
	public void drawerItems() {
		mDrawerItemTitle = getResources()
				.getStringArray(R.array.strDrawerItem);
		mDrawerItemImages = getResources()
				.obtainTypedArray(R.array.imgArrayDrawerItem);

		// Hide soft keyboard
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mTitle = (String) getTitle();

		// =======ADD MENU ITEM START=======
		navDrawerItems.clear();
		// Only the first four rows carry a counter, turned into a string by concatenation; a count
		// of 25 becomes "25". getResourceId returns -1 if that array slot holds no resource.
		navDrawerItems.add(new NavDrawerItem(mDrawerItemTitle[0],
				mDrawerItemImages.getResourceId(0, -1), true, ""
						+ DB.getCount()));
		navDrawerItems.add(new NavDrawerItem(mDrawerItemTitle[1],
				mDrawerItemImages.getResourceId(1, -1), true, ""
						+ DB.getRandomCount()));
		navDrawerItems.add(new NavDrawerItem(mDrawerItemTitle[2],
				mDrawerItemImages.getResourceId(2, -1), true, ""
						+ DB.getFavouriteCount()));
		navDrawerItems.add(new NavDrawerItem(mDrawerItemTitle[3],
				mDrawerItemImages.getResourceId(3, -1), true, ""
						+ DB.getCategoryCount()));
		navDrawerItems.add(new NavDrawerItem(mDrawerItemTitle[4],
				mDrawerItemImages.getResourceId(4, -1)));
		navDrawerItems.add(new NavDrawerItem(mDrawerItemTitle[5],
				mDrawerItemImages.getResourceId(5, -1)));
		navDrawerItems.add(new NavDrawerItem(mDrawerItemTitle[6],
				mDrawerItemImages.getResourceId(6, -1)));
		navDrawerItems.add(new NavDrawerItem(mDrawerItemTitle[7],
				mDrawerItemImages.getResourceId(7, -1)));

		// A new adapter replaces the old one on every rebuild instead of being updated in place.
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);
		// Restores the highlighted row from DrawerItem, falling back to row 0 when nothing is
		// stored.
		mDrawerList.setItemChecked(changeFontPref.getInt("DrawerItem", 0), true);
		mDrawerList.setSelection(changeFontPref.getInt("DrawerItem", 0));

		// SET ACTION BAR ID AND COLOR
		getSupportActionBar().setSubtitle(
				Html.fromHtml("<font color='#FFFFFF'>"
						+ changeFontPref.getString("DrawerSubTitle", 
								mDrawerItemTitle[0]) + "</font>"));
	}

	// Passes the tapped position unchanged to displayView, so the list order defines the switch
	// cases.
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			displayView(position);
		}
	}
	
	// Each tick builds a fresh InterstitialAd, requests an ad, and shows it as soon as it loads. A
	// failed load is only passed to the superclass, and the next tick tries again.
	Runnable mStatusChecker = new Runnable() {
	      @Override 
	      public void run() {

				final InterstitialAd interstitial = new InterstitialAd(ActivityMain.this);
				interstitial.setAdUnitId(getString(R.string.google_ads_interstitialAdId));
				
				//Create ad request.
				AdRequest adRequest = new AdRequest.Builder().build();
				
				//Begin loading your interstitial.
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(new AdListener(){
			        @Override
			        public void onAdFailedToLoad(int errorCode) {
			            super.onAdFailedToLoad(errorCode);
			        }

			        @Override
			        public void onAdLoaded() {
			            super.onAdLoaded();
			            interstitial.show();
			        }
			    });
				
	          // Reschedules itself every mInterval milliseconds (80000 ms, 80 s). Only
	          // stopRepeatingTask removes the pending callback, so the ticks keep going until
	          // onDestroy calls it.
	          mHandler.postDelayed(mStatusChecker, mInterval);
	      }
	    };

    // Calls run directly instead of posting it, so the first ad load starts without the 80-second
    // delay.
    void startRepeatingTask() {
        mStatusChecker.run(); 
	}

	// Removes only the pending scheduled tick.
	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
    }	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shayari_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The toggle consumes taps on the home icon, opening or closing the drawer. Other items go
		// to the superclass.
		if (mDrawerToggle.onOptionsItemSelected(menuItem)) {
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	
	// Marks the activity finishing, then starts one more interstitial request whose listener shows
	// the ad if it loads.
	@Override
	public void onBackPressed() {
		finish();
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.google_ads_interstitialAdId));
		
		//Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		
		//Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener(){
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	            super.onAdFailedToLoad(errorCode);
	        }

	        @Override
	        public void onAdLoaded() {
	            super.onAdLoaded();
	            interstitial.show();
	        }
	    });
		super.onBackPressed();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncing here, after state restore, lets the drawer indicator match whether the drawer is
		// open.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	// Rows 0, 1, 2, 3, 4 and 6 close the drawer and check the row. They store DrawerItem and
	// DrawerSubTitle, set the subtitle and create a fragment. Rows 5 and 7 launch a store intent
	// and leave fragment null. The empty-data branches and positions outside 0–7 also leave it
	// null, so all of these reach the error log at the end.
	private void displayView(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerList.setItemChecked(0, true);
			mDrawerList.setSelection(0);
			analyticEventHit("SideBar", "Index");
			changeFontPref.edit().putInt("DrawerItem", 0).commit();
			// Set Action Bar Subtitle
			changeFontPref.edit().putString("DrawerSubTitle",
					mDrawerItemTitle[0]).commit();
			getSupportActionBar().setSubtitle(
					Html.fromHtml("<font color='#FFFFFF'>"
							+ changeFontPref.getString("DrawerSubTitle", 
									mDrawerItemTitle[0]) + "</font>"));
			fragment = new FragmentDescription(this, getApplicationContext());
			break;

		case 1:
			// With no random items left, the dialog's OK button (the only way out, since it is not
			// cancelable) resets the random status and falls back to row 0.
			if (DB.getRandomCount() < 1) {
				// setup the alert builder
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);

				// Setting Dialog Message
				alertDialogBuilder.setMessage(getString(R.string.msg_no_found))
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										DB.editRandomStatusDatabase();

										dialog.dismiss();
										displayView(0);
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
				break;
			}
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerList.setItemChecked(1, true);
			mDrawerList.setSelection(1);
			analyticEventHit("SideBar", "Random");
			changeFontPref.edit().putInt("DrawerItem", 1).commit();
			// Set Action Bar Subtitle
			changeFontPref.edit().putString("DrawerSubTitle",
					mDrawerItemTitle[1]).commit();
			getSupportActionBar().setSubtitle(
					Html.fromHtml("<font color='#FFFFFF'>"
							+ changeFontPref.getString("DrawerSubTitle", 
									mDrawerItemTitle[0]) + "</font>"));
			fragment = new FragmentRandomDescription(this,
					getApplicationContext());
			break;

		case 2:
			// With no favourites, OK only closes the drawer, and the current fragment stays on
			// screen.
			if (DB.getAllFavouriteID().size() < 1) {
				// setup the alert builder
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);

				// Setting Dialog Message
				alertDialogBuilder
						.setMessage(getString(R.string.msg_no_favourite))
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
										mDrawerLayout.closeDrawer(mDrawerList);
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
				break;
			}
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerList.setItemChecked(2, true);
			mDrawerList.setSelection(2);
			analyticEventHit("SideBar", "Favorites");
			changeFontPref.edit().putInt("DrawerItem", 2).commit();
			// Set Action Bar Subtitle
			changeFontPref.edit().putString("DrawerSubTitle",
					mDrawerItemTitle[2]).commit();
			getSupportActionBar().setSubtitle(
					Html.fromHtml("<font color='#FFFFFF'>"
							+ changeFontPref.getString("DrawerSubTitle", 
									mDrawerItemTitle[0]) + "</font>"));
			fragment = new FragmentFavoriteDescription(this,
					getApplicationContext());
			break;

		case 3:
			// Unlike row 1, an exhausted random pool is reset here without any dialog before the
			// category list opens.
			if (DB.getRandomCount() < 1) {
				DB.editRandomStatusDatabase();
			}
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerList.setItemChecked(3, true);
			mDrawerList.setSelection(3);
			analyticEventHit("SideBar", "Categories");
			changeFontPref.edit().putInt("DrawerItem", 3).commit();
			// Set Action Bar Subtitle
			changeFontPref.edit().putString("DrawerSubTitle",
					mDrawerItemTitle[3]).commit();
			getSupportActionBar().setSubtitle(
					Html.fromHtml("<font color='#FFFFFF'>"
							+ changeFontPref.getString("DrawerSubTitle", 
									mDrawerItemTitle[0]) + "</font>"));
			fragment = new FragmentCategoryList(this, getApplicationContext());
			break;

		case 4:
			// This event is logged before the online check, so it is recorded even when the screen
			// cannot open.
			analyticEventHit("SideBar", "ContactUs");
			if (CC.isOnline()) {
				mDrawerLayout.closeDrawer(mDrawerList);
				mDrawerList.setItemChecked(4, true);
				mDrawerList.setSelection(4);
				changeFontPref.edit().putInt("DrawerItem", 4).commit();
				// Set Action Bar Subtitle
				changeFontPref.edit().putString("DrawerSubTitle",
						mDrawerItemTitle[4]).commit();
				getSupportActionBar().setSubtitle(
						Html.fromHtml("<font color='#FFFFFF'>"
								+ changeFontPref.getString("DrawerSubTitle", 
										mDrawerItemTitle[0]) + "</font>"));
				fragment = new FragmentContactUs(getApplicationContext(), this);
			} else {
				// Offline, the recursive displayView(0) commits its own fragment. This outer call
				// then finds fragment null and writes the error log.
				CC.toastMessage(getString(R.string.msg_no_internet),
						R.drawable.ic_warning);
				displayView(0);
			}
			break;

		case 5:
			analyticEventHit("SideBar", "RateUs");
			mDrawerLayout.closeDrawer(mDrawerList);
			try {
				if (CC.isOnline()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens this app's own store listing. Any exception, such as no activity
					// handling the market scheme, is swallowed.
					intent.setData(Uri.parse("market://details?id="
							+ getPackageName()));
					startActivity(intent);
				} else {
					CC.toastMessage(getString(R.string.msg_no_internet),
							R.drawable.ic_warning);
					displayView(0);
				}
			} catch (Exception e) {
			}
			break;

		case 6:
			analyticEventHit("SideBar", "AboutUs");
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerList.setItemChecked(6, true);
			mDrawerList.setSelection(6);
			changeFontPref.edit().putInt("DrawerItem", 6).commit();
			// Set Action Bar Subtitle
			changeFontPref.edit().putString("DrawerSubTitle",
					mDrawerItemTitle[6]).commit();
			getSupportActionBar().setSubtitle(
					Html.fromHtml("<font color='#FFFFFF'>"
							+ changeFontPref.getString("DrawerSubTitle", 
									mDrawerItemTitle[0]) + "</font>"));
			fragment = new FragmentAboutUs(this);
			break;

		case 7:
			analyticEventHit("SideBar", "MoreApps");
			mDrawerLayout.closeDrawer(mDrawerList);
			try {
				if (CC.isOnline()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens a store publisher search. As in row 5, the intent is only attempted
					// when online.
					intent.setData(Uri.parse("market://search?q=pub:NicheTech"));
					startActivity(intent);
				} else {
					CC.toastMessage(getString(R.string.msg_no_internet),
							R.drawable.ic_warning);
					displayView(0);
				}
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}

		// replace removes any fragment already in frame_container before adding the new one.
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();

			// update the main content by replacing fragments
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
		} else {
			// error in creating fragment
			Log.e("FRAGMENT", "Error in creating fragment");
		}
	}

	// Builds a new tracker per call and sends one event whose category is the dashboard screen
	// name. For example, ("SideBar", "Favorites") logs the action SideBar with the label
	// Favorites.
	public void analyticEventHit(String hitAction, String hitLabel) {
		Tracker t = GoogleAnalytics.getInstance(this).newTracker(
				R.xml.global_tracker);
		t.setScreenName(getString(R.string.dashboard_activity));
		t.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.dashboard_activity))
				.setAction(hitAction).setLabel(hitLabel).build());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics can record when this activity is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Dispatches locally queued analytics hits before the activity goes away.
		GoogleAnalytics.getInstance(this).dispatchLocalHits();
		// Removing the pending tick stops the handler from creating ads with this activity after
		// it is destroyed.
		stopRepeatingTask();
		super.onDestroy();
	}
}
