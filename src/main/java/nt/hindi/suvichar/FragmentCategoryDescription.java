/*
 * Shows the quotes of one category one at a time, with next and previous buttons, a favourite
 * toggle, share actions and text display settings. onCreateView reads the category index from the
 * category_item argument, loads that category's record ids into allId and opens the record saved
 * for it. pageStatus indexes allId, and next, previous and display all work from it. Display
 * choices and the reading position go to the FontSettingPref preferences so they survive
 * reopening, and each user action is logged as an analytics event.
 */
package nt.hindi.suvichar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import nt.hindi.suvichar.miscellaneous.Detail;

public class FragmentCategoryDescription extends Fragment implements View.OnClickListener {
	
	private ScrollView svDetail;
	
	private ImageView btnPrevious, btnNext, btnFavorite;
	
	private TextView tvCategoryTitle, tvTitle, tvDetail, tvPosition, tvTotalPosition;
	
	private CommonClass CC;
	private DatabaseHelper DB;
	
	private Detail Data;
	
	private ArrayList<String> dataList;	
	
	/**
	 * Index into DB.getCategoryList() of the shown category; it is also the suffix of the
	 * per-category position keys.
	 */
	private int categoryItem;	
	
	/**
	 * Index into allId of the shown record; next and previous keep it within 0 to allId.size() -
	 * 1.
	 */
	private int pageStatus = 0;	
	
	/**
	 * Record ids of the current category, in the order DB.getCategoryID returns them.
	 */
	private ArrayList<Integer> allId = new ArrayList<Integer>();
	
	/**
	 * Rebuilt by display for each record; shareFB is copied from shareMessage when Facebook
	 * sharing is chosen.
	 */
	private String shareMessage, shareFB, shareTwitter, shareSMS;
	
	/**
	 * Holds text size, alignment, line spacing, style and the saved position and direction for
	 * each category.
	 */
	SharedPreferences changeFontPref;
	
	Typeface tf;
	
	Activity mActivity;
	Context mContext;
	
	AdView ads;
	
	/**
	 * The activity and context kept here serve for services, assets, preferences, the database and
	 * toasts throughout, in place of getActivity().
	 */
	public FragmentCategoryDescription(Activity activity, Context mContext) {
		this.mActivity = activity;
		this.mContext = mContext;
	}

	// The system re-creates a fragment with no arguments after rotation or process restore;
	// onAttach then gives it the activity and context that the constructor above is given.
	public FragmentCategoryDescription() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mContext = activity.getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.activity_description, container, false);
		
		InputMethodManager inputMethodManager;
		inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		// getCurrentFocus() can return null when nothing has focus; the exception is caught so
		// hiding the keyboard never stops the view from being built.
		try {
			inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		tf = Typeface.createFromAsset(mContext.getAssets(), CommonClass.TYPEFACE_NAME);
		
		changeFontPref = mContext.getSharedPreferences(CommonClass.PREF_NAME, Context.MODE_PRIVATE);
		
		categoryItem = getArguments().getInt(CommonClass.CATEGORY_ITEM);
		
		try {
	    	Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
			t.setScreenName(mActivity.getString(R.string.category_activity));
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		ads = (AdView) v.findViewById(R.id.ads_description)	;
		ads.loadAd(new AdRequest.Builder().build());	
		// The ad stays hidden until it loads and is hidden again if loading fails, so no empty ad
		// space shows.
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
		
		ads.setVisibility(View.GONE);
		
		CC = new CommonClass(mContext, mActivity);
		DB =  new DatabaseHelper(mContext);
		
		dataList = DB.getCategoryList();	
		
		svDetail = (ScrollView) v.findViewById(R.id.sv);
		svDetail.smoothScrollTo(0, 0);
		
		tvCategoryTitle = (TextView) v.findViewById(R.id.tvCategoryTitle);
		tvCategoryTitle.setTypeface(tf);
		tvCategoryTitle.setSelected(true);
		
		tvTitle = (TextView) v.findViewById(R.id.title);
		tvTitle.setTypeface(tf);
		tvTitle.setSelected(true);

		tvDetail = (TextView) v.findViewById(R.id.tvDescription);
		tvDetail.setTypeface(tf);
		
		tvPosition = (TextView) v.findViewById(R.id.tvPosition);
		tvTotalPosition = (TextView) v.findViewById(R.id.tvTotalPosition);
		
		// Saved settings are applied with defaults of 35 px, centred text, a line spacing
		// multiplier of 1 and normal style when nothing is stored yet.
		tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, changeFontPref.getFloat("FontSize", 35));
		tvDetail.setGravity(changeFontPref.getInt("FontAlignment", Gravity.CENTER));
		tvDetail.setLineSpacing(1, changeFontPref.getInt("TextLineSpacing", 1));
		tvDetail.setTypeface(tf, changeFontPref.getInt("TextStyle", Typeface.NORMAL));
		
		btnNext = (ImageView) v.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		btnPrevious = (ImageView) v.findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(this);
		
		btnFavorite = (ImageView) v.findViewById(R.id.btnFavourite);
		btnFavorite.setOnClickListener(this);
		
		this.setHasOptionsMenu(true);
		
		// The stored value is where this category resumes: one past the last record seen after
		// moving forward, one before it after moving back. The clamp keeps it inside allId, so a
		// stored 12 in a 10-record category shows index 9. Errors here, including an empty
		// category where the clamp gives -1, are ignored and leave the view without a record.
		try {
			allId = DB.getCategoryID(dataList.get(categoryItem));
			
			pageStatus = changeFontPref.getInt("DetailPosition"+categoryItem, 0);

			if (pageStatus >= allId.size()) {
				pageStatus = allId.size() - 1;
			} else if (pageStatus < 0) {
				pageStatus = 0;
			}

			display(allId.get(pageStatus), -500, 500, "Next");	
			
			// Direction 0, written by next, means forward and 1, written by previous, means back.
			// The next resume point follows that direction, so with direction 0 and pageStatus 5
			// the key becomes 6.
			if (changeFontPref.getInt("DetailActionIndex"+categoryItem, 0)==0) {
				changeFontPref.edit().putInt("DetailPosition"+categoryItem, pageStatus + 1).commit();
			} else {
				changeFontPref.edit().putInt("DetailPosition"+categoryItem, pageStatus - 1).commit();
			}
		} catch (Exception e) {
		}
		
		return v;
	}
	
	/**
	 * Moves forward when a later record exists and saves pageStatus + 1 with direction 0. The 500
	 * offset slides the text in from the right. At the end only a toast is shown.
	 */
	public void next() {
		if (pageStatus+1 < allId.size()) {
			pageStatus++;
			
			changeFontPref.edit().putInt("DetailPosition"+categoryItem, pageStatus + 1).commit();
			changeFontPref.edit().putInt("DetailActionIndex"+categoryItem,0).commit();

			try {
				display(allId.get(pageStatus), -500, 500, "Next");				
			} catch (Exception e) {
				CC.toastMessage(getString(R.string.msg_already_last), R.drawable.ic_warning);
			}				
		} else {
			CC.toastMessage(getString(R.string.msg_already_last), R.drawable.ic_warning);
		}
	}
	
	/**
	 * Steps back, saving pageStatus - 1 with direction 1, and slides the text in from the left.
	 * Stepping to index 0 stores -1, which onCreateView clamps to 0.
	 */
	public void previous() {
		if (pageStatus-1 >= 0) {
			pageStatus--;
			
			changeFontPref.edit().putInt("DetailPosition"+categoryItem, pageStatus - 1).commit();
			changeFontPref.edit().putInt("DetailActionIndex"+categoryItem, 1).commit();

			try {
				display(allId.get(pageStatus), 500, -500, "Previous");
			} catch (Exception e) {
				CC.toastMessage(getString(R.string.msg_already_first), R.drawable.ic_warning);
			}
		} else {
			CC.toastMessage(getString(R.string.msg_already_first), R.drawable.ic_warning);
		}
	}
	
	/**
	 * Loads the record for Id, scrolls to the top and shows its category and text. The text slides
	 * from Position to its place over one second and stays there, while via picks a fade-in of the
	 * 1-based position label for Next and a fade-out for Previous. The share texts and favourite
	 * button state are refreshed from the same record.
	 */
	public void display(int Id, float titlePosition, float Position, String via) {
		Data = DB.getDetail(Id);
		
		svDetail.smoothScrollTo(0, 0);
		
		tvCategoryTitle.setText(Data.getCategory().trim());
	
		tvTitle.setVisibility(View.GONE);		
		
		Animation detailAnim = new TranslateAnimation(Position,0.0f,0.0f,0.0f);
		detailAnim.setDuration(1000);
		detailAnim.setFillAfter(true);
	
		tvDetail.setText(Data.getDetail().trim());
		tvDetail.setAnimation(detailAnim);
		
		if (via.equalsIgnoreCase("Next")) {
			Animation animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
			
			tvPosition.setText(""+(pageStatus+1));
			tvPosition.setAnimation(animationFadeIn);
		} else if (via.equalsIgnoreCase("Previous")) {
			Animation animationFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
			
			tvPosition.setText(""+(pageStatus+1));
			tvPosition.setAnimation(animationFadeOut);
		}
		
		tvTotalPosition.setText(" of " + allId.size());
		
		// The general share text signs the quote with its category after a newline and dash;
		// Twitter and SMS get the quote alone.
		shareMessage = Data.getDetail().trim() + "\n-" + Data.getCategory().trim();
		shareTwitter = Data.getDetail().trim();
		shareSMS = Data.getDetail().trim();
		
		setFavoriteIcon(Data.getFavourite());
		
		Log.i("DETAIL", "\nID:"+Data.getId()+"\nSUB: "+Data.getCategory().trim() + "\nDETAIL: "+Data.getDetail().trim());
	}

	/**
	 * Any status other than Detail.FAVOURITE_INACTIVE counts as a favourite and selects the
	 * button.
	 */
	public void setFavoriteIcon(int status) {
		if (status == Detail.FAVOURITE_INACTIVE) {
			btnFavorite.setSelected(false);
		} else {
			btnFavorite.setSelected(true);
		}
	}
	
	/**
	 * Inflates the shayari_detail menu with the activity's inflater; onCreateView calls
	 * setHasOptionsMenu(true) for this fragment.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = mActivity.getMenuInflater();
		inflater.inflate(R.menu.shayari_detail, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
		
		return true;
	}

	/**
	 * Every branch logs an analytics event first. Display settings change tvDetail at once and are
	 * saved under the keys onCreateView reads back, and the superclass result is always returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_facebook: {
				analyticEventHit("Share", "Facebook");
				
				// Facebook sharing needs a connection, and the text reaches ActivityDummyFBShare
				// as the ShareData extra.
				if (CC.isOnline()) {
					try {
						shareFB = shareMessage;
																		
						Intent i = new Intent(getActivity(), ActivityDummyFBShare.class);
						i.putExtra("ShareData", shareFB);
						startActivity(i);
					} catch (Exception e) {

						e.printStackTrace();
					}
				} else {
					CC.toastMessage(getString(R.string.msg_no_internet), R.drawable.ic_warning);
				}
				break;
			}
			case R.id.menu_twitter: {
				analyticEventHit("Share", "Twitter");
				
				CC.twitter(shareTwitter);
				break;
			}
			case R.id.menu_google_plus: {
				analyticEventHit("Share", "GooglePlus");
				
				CC.googlePlus(shareMessage);
				break;
			}
			case R.id.menu_email: {
				analyticEventHit("Share", "Email");
				
				CC.email(shareMessage);
				break;
			}
			case R.id.menu_whatsapp: {
				analyticEventHit("Share", "WhatsApp");
				
				CC.whatsApp(shareMessage);
				break;
			}
			case R.id.menu_message: {
				analyticEventHit("Share", "Message");
				
				CC.sms(shareSMS);
				break;
			}
			case R.id.menu_increment: {
				analyticEventHit("Setting_Text_Size", "TextIncrease");
				
				// getTextSize() is in pixels, matching the COMPLEX_UNIT_PX used when setting and
				// restoring, so each tap adds 3 px: 35 becomes 38.
				float textSizeIncrease = tvDetail.getTextSize()+3;
				changeFontPref.edit().putFloat("FontSize", textSizeIncrease).commit();
				tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeIncrease);
				break;
			}
			case R.id.menu_decrement: {
				analyticEventHit("Setting_Text_Size", "TextDecrease");
				
				// Each tap removes 3 px the same way, so 35 becomes 32.
				float textSizeDecrease = tvDetail.getTextSize()-3;
				changeFontPref.edit().putFloat("FontSize", textSizeDecrease).commit();
				tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDecrease);
				break;
			}
			case R.id.menu_left: {
				analyticEventHit("Setting_Text_Alignment", "LeftAlign");
				
				tvDetail.setGravity(Gravity.LEFT);		
				changeFontPref.edit().putInt("FontAlignment", Gravity.LEFT).commit();
				break;
			}
			case R.id.menu_center: {
				analyticEventHit("Setting_Text_Alignment", "CenterAlign");
				
				tvDetail.setGravity(Gravity.CENTER);		
				changeFontPref.edit().putInt("FontAlignment", Gravity.CENTER).commit();
				break;
			}
			case R.id.menu_right: {
				analyticEventHit("Setting_Text_Alignment", "RightAlign");
				
				tvDetail.setGravity(Gravity.RIGHT);		
				changeFontPref.edit().putInt("FontAlignment", Gravity.RIGHT).commit();
				break;
			}
			case R.id.menu_single: {
				analyticEventHit("Setting_Line_Spacing", "SingleLine");
				
				// One extra pixel plus a multiplier of 1, 2 or 3; onCreateView reapplies the saved
				// multiplier with the same extra pixel.
				tvDetail.setLineSpacing(1, 1);			
				changeFontPref.edit().putInt("TextLineSpacing", 1).commit();
				break;
			}
			case R.id.menu_double: {
				analyticEventHit("Setting_Line_Spacing", "DoubleLine");
				
				tvDetail.setLineSpacing(1, 2);
				changeFontPref.edit().putInt("TextLineSpacing", 2).commit();
				break;
			}
			case R.id.menu_multiple: {
				analyticEventHit("Setting_Line_Spacing", "MultipleLine");
				
				tvDetail.setLineSpacing(1, 3);
				changeFontPref.edit().putInt("TextLineSpacing", 3).commit();
				break;
			}
			case R.id.menu_normal: {
				analyticEventHit("Setting_Text_Style", "NormalText");
				
				tvDetail.setTypeface(tf, Typeface.NORMAL);		
				changeFontPref.edit().putInt("TextStyle", Typeface.NORMAL).commit();
				break;
			}
			case R.id.menu_bold: {
				analyticEventHit("Setting_Text_Style", "BoldText");
				
				tvDetail.setTypeface(tf, Typeface.BOLD);
				changeFontPref.edit().putInt("TextStyle", Typeface.BOLD).commit();
				break;
			}
			case R.id.menu_italic: {
				analyticEventHit("Setting_Text_Style", "ItalicText");
				
				tvDetail.setTypeface(tf, Typeface.ITALIC);	
				changeFontPref.edit().putInt("TextStyle", Typeface.ITALIC).commit();
				break;
			}
			case R.id.menu_bold_italic: {
				analyticEventHit("Setting_Text_Style", "BoldItalicText");
				
				tvDetail.setTypeface(tf, Typeface.BOLD_ITALIC);
				changeFontPref.edit().putInt("TextStyle", Typeface.BOLD_ITALIC).commit();
				break;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a tracker from the global configuration on every call and sends an event under the
	 * category_name string with the given action and label.
	 */
	public void analyticEventHit(String hitAction, String hitLabel) {
		Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
		t.setScreenName(mActivity.getString(R.string.category_activity));
		t.send(new HitBuilders.EventBuilder()
		  	.setCategory(mActivity.getString(R.string.category_name))
		    .setAction(hitAction)
		    .setLabel(hitLabel)
		    .build());		
	}
	
	/**
	 * The favourite toggle flips both the button and Data, the record last shown by display, then
	 * writes the record back with DB.setFavourite so the change persists.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnPrevious: {
				analyticEventHit("Footer", "Previous");
				
				previous();
				break;
			}
			case R.id.btnFavourite: {
				analyticEventHit("Footer", "Favorite");
				
				if (Data.getFavourite() == Detail.FAVOURITE_INACTIVE) {
					btnFavorite.setSelected(true);
					
					Data.setFavourite(Detail.FAVOURITE_ACTIVE);
					
					DB.setFavourite(Data);
					
					CC.toastMessage(getString(R.string.msg_favourite_added), R.drawable.ic_information);
				} else {
					btnFavorite.setSelected(false);
					
					Data.setFavourite(Detail.FAVOURITE_INACTIVE);
					
					DB.setFavourite(Data);
					
					CC.toastMessage(getString(R.string.msg_favourite_remove), R.drawable.ic_information);
				} 
				break;
			}
			case R.id.btnNext: {
				analyticEventHit("Footer", "Next");
			
				next();
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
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
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
