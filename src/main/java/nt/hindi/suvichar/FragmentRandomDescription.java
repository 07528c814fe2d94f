/*
 * Shows one randomly picked saying at a time from the local database, with a slide-in animation, a
 * remaining count, a favourite toggle and share and text-setting menu items. onCreateView wires
 * the views, applies the font settings stored in the "FontSettingPref" preferences and calls
 * display with a random id. The Next button repeats that through next while DB.getRandomCount()
 * stays above zero. display loads the row into the Data field, which the share strings, the
 * favourite toggle and setRandomStatus all read, so display must run before any of those. Each
 * menu choice applies its setting at once and commits it to the same preferences that onCreateView
 * reads back.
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

import nt.hindi.suvichar.database.DatabaseHelper;
import nt.hindi.suvichar.miscellaneous.CommonClass;
import nt.hindi.suvichar.miscellaneous.Detail;

/**
 * Host references come from the constructor rather than from getActivity, so every view, string
 * and service lookup goes through mActivity and mContext.
 */
public class FragmentRandomDescription extends Fragment implements View.OnClickListener
{
	// CLASS VARIABLES
	private CommonClass CC;
	/**
	 * The row currently on screen, replaced by each display call; the favourite toggle and
	 * setRandomStatus change it in place and then write it back through DB.
	 */
	private Detail Data;
	private DatabaseHelper DB;

	// SIMPLE VARIABLES
	private TextView tvDetail;
	private TextView tvTitle;
	private TextView tvCategoryTitle;
	private TextView tvPosition;
	private TextView tvTotalPosition;
	private ImageView btnNext;
	private ImageView btnPrevious;
	private ImageView btnFavorite;
	private ScrollView svDetail;

	// SHARING VARIABLES
	private String shareFB;
	/**
	 * Filled in by display: shareMessage carries the detail plus a newline, a dash and the
	 * category, while shareTwitter and shareSMS carry the detail alone.
	 */
	private String shareTwitter;
	private String shareMessage;
	private String shareSMS;

	// FONT VARIABLES
	SharedPreferences changeFontPref;
	/**
	 * The Hindi face is loaded once per onCreateView, and every style menu item reuses it, so a
	 * style change only switches bold or italic on the same face.
	 */
	Typeface tf;

	Activity mActivity;
	Context mContext;

	// ADVERTISEMENT
	AdView ads;

	/**
	 * onCreateView dereferences both arguments right away, so neither may be null.
	 */
	public FragmentRandomDescription(Activity activity, Context context)
	{
		mActivity = activity;
		mContext = context;
	}

	// The system re-creates a fragment with no arguments after rotation or process restore;
	// onAttach then gives it the activity and context that the constructor above is given.
	public FragmentRandomDescription()
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = activity;
		mContext = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activity_description, container, false);

		InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		try
		{
			// getCurrentFocus returns null when nothing has focus, and the catch absorbs the
			// resulting exception so the view is still built.
			inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// CREATE OBJECT FOR HINDI LANGUAGE
		tf = Typeface.createFromAsset(mContext.getAssets(), CommonClass.TYPEFACE_NAME);

		// THIS PREFERENCE STORE FONT DETAILS
		changeFontPref = mContext.getSharedPreferences(CommonClass.PREF_NAME, Context.MODE_PRIVATE);

		// ANALYTICS HIT
		try
		{
			Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
			t.setScreenName(mActivity.getString(R.string.random_activity));
			// One screen-view hit is sent for each time the view is created.
			t.send(new HitBuilders.AppViewBuilder().build());

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		/*
		 * SHOW ADVERTISEMENT
		 */
		ads = (AdView) v.findViewById(R.id.ads_description);
		AdRequest adRequest = new AdRequest.Builder().build();
		ads.loadAd(adRequest);
		// The listener shows the banner only after a successful load and hides it on failure, so
		// no empty ad space stays on screen.
		ads.setAdListener(new AdListener()
		{
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				super.onAdFailedToLoad(errorCode);
				ads.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				ads.setVisibility(View.VISIBLE);
			}
		});
		// The banner starts hidden and appears only once onAdLoaded fires.
		ads.setVisibility(View.GONE);

		// CREATE AN OBJECT FOR COMMON CLASS AND DATABASE HELPER CLASS
		CC = new CommonClass(mContext, mActivity);
		DB = new DatabaseHelper(mContext);

		svDetail = (ScrollView) v.findViewById(R.id.sv);
		svDetail.smoothScrollTo(0, 0);

		// CATEGORY TITLE
		tvCategoryTitle = (TextView) v.findViewById(R.id.tvCategoryTitle);
		tvCategoryTitle.setTypeface(tf);
		tvCategoryTitle.setSelected(true);

		// DETAIL TITLE
		tvTitle = (TextView) v.findViewById(R.id.title);
		tvTitle.setTypeface(tf);
		tvTitle.setSelected(true);

		// DETAIL DESCRIPTION
		tvDetail = (TextView) v.findViewById(R.id.tvDescription);
		tvDetail.setTypeface(tf);

		// REMAINING LABEL AND REMAINING COUNT
		tvPosition = (TextView) v.findViewById(R.id.tvPosition);
		tvTotalPosition = (TextView) v.findViewById(R.id.tvTotalPosition);

		// SET THE TEXT SIZE, TEXT SPACING, TEXT ALIGNMENT AND TEXT STYLE OF DETAIL TEXTVIEW
		tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, changeFontPref.getFloat("FontSize", 35.0F));
		tvDetail.setGravity(changeFontPref.getInt("FontAlignment", Gravity.CENTER));
		// The stored integer (1, 2 or 3 from the spacing menu) is the line-spacing multiplier, and
		// 1px is always the extra spacing.
		tvDetail.setLineSpacing(1.0F, changeFontPref.getInt("TextLineSpacing", 1));
		tvDetail.setTypeface(tf, changeFontPref.getInt("TextStyle", Typeface.NORMAL));

		// INITIALIZE THE BUTTONS USED IN THIS ACTIVITY
		btnNext = (ImageView) v.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);

		btnPrevious = (ImageView) v.findViewById(R.id.btnPrevious);
		// Random mode only moves forward, so the previous button is hidden and gets no listener.
		btnPrevious.setVisibility(View.GONE);

		btnFavorite = (ImageView) v.findViewById(R.id.btnFavourite);
		btnFavorite.setOnClickListener(this);

		// This registers the fragment for options-menu callbacks, which is how
		// onOptionsItemSelected receives the share and text-setting items.
		setHasOptionsMenu(true);

		try
		{
			// The first item slides in like a Next tap. If the database throws, the exception is
			// only printed, the view comes back empty and Data stays null.
			display(DB.getRandomId(), -500, 500, "Next");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * Loads another random item while DB.getRandomCount is positive. At zero it only shows a
	 * toast, and the current item stays on screen.
	 */
	public void next()
	{
		if (DB.getRandomCount() > 0)
		{
			display(DB.getRandomId(), -500, 500, "Next");
		}
		else
		{
			CC.toastMessage(getString(R.string.msg_already_last), R.drawable.ic_warning);
		}
	}

	/**
	 * Position is where the detail text starts its slide. With 500, the text moves from 500px to
	 * the right of its place back to its place over 1000 ms.
	 */
	public void display(int Id, final float titlePosition, final float Position, String via)
	{
		// GET DETAILS FROM DATABASE
		Data = DB.getDetail(Id);
		svDetail.smoothScrollTo(0, 0);

		tvCategoryTitle.setText(Data.getCategory().trim());

		// setFillAfter keeps the text at its final, zero-offset position after the animation ends.
		Animation DetailAnim = new TranslateAnimation(Position, 0, 0, 0);
		DetailAnim.setDuration(1000);
		DetailAnim.setFillAfter(true);
		tvDetail.setText(Data.getDetail().trim());
		tvDetail.setAnimation(DetailAnim);
		tvPosition.setText("Remaining Suvichar");
		tvTitle.setVisibility(View.GONE);

		Animation animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
		// The count is read before setRandomStatus marks this item, so one is subtracted. If
		// getRandomCount returns 10 while this item is still unmarked, the label shows 9.
		tvTotalPosition.setText(" " + (DB.getRandomCount() - 1));
		tvTotalPosition.setAnimation(animationFadeIn);

		// GENERATE SHARE MESSAGE
		shareMessage = Data.getDetail().trim() + "\n-" + Data.getCategory().trim();
		shareTwitter = Data.getDetail().trim();
		shareSMS = Data.getDetail().trim();

		// SET FAVORITE ICON IMAGE
		setFavoriteIcon(Data.getFavourite());

		// SET RANDOM SHAYARY STATUS AS READ
		setRandomStatus(Data.getRandomStatus());

		// Logs the id, category and detail of each item shown.
		Log.i("Data", "\nID:" + Data.getId() + "\nSUB: " + Data.getCategory().trim() + "\nDETAIL: " + Data.getDetail().trim());
	}

	/**
	 * Any value other than FAVOURITE_INACTIVE counts as a favourite and selects the button.
	 */
	public void setFavoriteIcon(int status)
	{
		if (status == Detail.FAVOURITE_INACTIVE)
		{
			btnFavorite.setSelected(false);
		}
		else
		{
			btnFavorite.setSelected(true);
		}
	}

	/**
	 * The favourite constants are reused as the random-status flag. An inactive status is flipped
	 * to active and saved, and an item that is already active is not written again.
	 */
	public void setRandomStatus(int status)
	{
		if (status == Detail.FAVOURITE_INACTIVE)
		{
			Data.setRandomStatus(Detail.FAVOURITE_ACTIVE);
			DB.setRandomStatus(Data);
		}
	}

	/**
	 * Inflates the detail menu with the activity's inflater before passing it to the superclass.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = mActivity.getMenuInflater();
		inflater.inflate(R.menu.shayari_detail, menu);

		super.onCreateOptionsMenu(menu, inflater);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_facebook:
		{
			analyticEventHit("Share", "Facebook");
			// The Facebook share opens ActivityDummyFBShare with the message in the "ShareData"
			// extra, and only when CC.isOnline reports a connection. Otherwise it shows a toast.
			if (CC.isOnline())
			{
				try
				{
					shareFB = shareMessage;

					Intent i = new Intent(getActivity(), ActivityDummyFBShare.class);
					i.putExtra("ShareData", shareFB);
					startActivity(i);
				}

				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				CC.toastMessage(getString(R.string.msg_no_internet), R.drawable.ic_warning);
			}

			break;
		}

		case R.id.menu_twitter:
		{
			analyticEventHit("Share", "Twitter");
			CC.twitter(shareTwitter);
			break;
		}

		case R.id.menu_google_plus:
		{
			analyticEventHit("Share", "GooglePlus");
			CC.googlePlus(shareMessage);
			break;
		}

		case R.id.menu_email:
		{
			analyticEventHit("Share", "Email");
			CC.email(shareMessage);
			break;
		}

		case R.id.menu_whatsapp:
		{
			analyticEventHit("Share", "WhatsApp");
			CC.whatsApp(shareMessage);
			break;
		}

		case R.id.menu_message:
		{
			analyticEventHit("Share", "Message");
			CC.sms(shareSMS);
			break;
		}

		case R.id.menu_increment:
		{
			analyticEventHit("Setting_Text_Size", "TextIncrease");
			// getTextSize returns pixels, so each tap adds 3px to the current size (35 becomes
			// 38). The new value is committed before it is applied.
			float textSizeIncrease = tvDetail.getTextSize() + 3.0F;
			changeFontPref.edit().putFloat("FontSize", textSizeIncrease).commit();
			tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeIncrease);
			break;
		}

		case R.id.menu_decrement:
		{
			analyticEventHit("Setting_Text_Size", "TextDecrease");
			// Each tap subtracts 3px from the current pixel size (35 becomes 32) and saves the
			// result the same way as the increment item.
			float textSizeDecrease = tvDetail.getTextSize() - 3.0F;
			changeFontPref.edit().putFloat("FontSize", textSizeDecrease).commit();
			tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDecrease);
			break;
		}

		case R.id.menu_left:
		{
			analyticEventHit("Setting_Text_Alignment", "LeftAlign");
			// Each alignment item sets the gravity and stores the same constant, which
			// onCreateView applies next time.
			tvDetail.setGravity(Gravity.LEFT);
			changeFontPref.edit().putInt("FontAlignment", Gravity.LEFT).commit();
			break;
		}

		case R.id.menu_center:
		{
			analyticEventHit("Setting_Text_Alignment", "CenterAlign");
			tvDetail.setGravity(Gravity.CENTER);
			changeFontPref.edit().putInt("FontAlignment", Gravity.CENTER).commit();
			break;
		}

		case R.id.menu_right:
		{
			analyticEventHit("Setting_Text_Alignment", "RightAlign");
			tvDetail.setGravity(Gravity.RIGHT);
			changeFontPref.edit().putInt("FontAlignment", Gravity.RIGHT).commit();
			break;
		}

		case R.id.menu_single:
		{
			analyticEventHit("Setting_Line_Spacing", "SingleLine");
			// setLineSpacing takes the extra pixels first and the multiplier second. The stored
			// integer matches the multiplier, so onCreateView rebuilds the same spacing.
			tvDetail.setLineSpacing(1.0F, 1.0F);
			changeFontPref.edit().putInt("TextLineSpacing", 1).commit();
			break;
		}

		case R.id.menu_double:
		{
			analyticEventHit("Setting_Line_Spacing", "DoubleLine");
			tvDetail.setLineSpacing(1.0F, 2.0F);
			changeFontPref.edit().putInt("TextLineSpacing", 2).commit();
			break;
		}

		case R.id.menu_multiple:
		{
			analyticEventHit("Setting_Line_Spacing", "MultipleLine");
			tvDetail.setLineSpacing(1.0F, 3.0F);
			changeFontPref.edit().putInt("TextLineSpacing", 3).commit();
			break;
		}

		case R.id.menu_normal:
		{
			analyticEventHit("Setting_Text_Style", "NormalText");
			// Each style item applies a style to the stored Hindi face and commits the same
			// Typeface constant.
			tvDetail.setTypeface(tf, Typeface.NORMAL);
			changeFontPref.edit().putInt("TextStyle", Typeface.NORMAL).commit();
			break;
		}

		case R.id.menu_bold:
		{
			analyticEventHit("Setting_Text_Style", "BoldText");
			tvDetail.setTypeface(tf, Typeface.BOLD);
			changeFontPref.edit().putInt("TextStyle", Typeface.BOLD).commit();
			break;
		}

		case R.id.menu_italic:
		{
			analyticEventHit("Setting_Text_Style", "ItalicText");
			tvDetail.setTypeface(tf, Typeface.ITALIC);
			changeFontPref.edit().putInt("TextStyle", Typeface.ITALIC).commit();
			break;
		}

		case R.id.menu_bold_italic:
		{
			analyticEventHit("Setting_Text_Style", "BoldItalicText");
			tvDetail.setTypeface(tf, Typeface.BOLD_ITALIC);
			changeFontPref.edit().putInt("TextStyle", Typeface.BOLD_ITALIC).commit();
			break;
		}
		}

		// Every item, handled or not, returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a new tracker on every call and sends one event under the random screen name, with
	 * the random name string as the category.
	 */
	public void analyticEventHit(String hitAction, String hitLabel)
	{
		// SEND GA EVENT TO TRACK
		Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
		t.setScreenName(mActivity.getString(R.string.random_activity));
		t.send(new HitBuilders.EventBuilder().setCategory(mActivity.getString(R.string.random_name)).setAction(hitAction).setLabel(hitLabel).build());
	}

	// HANDLING BUTTON CLICK ACTION
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnFavourite:
		{
			analyticEventHit("Footer", "Favourite");
			// Flips the favourite flag on Data, updates the button, saves the row through DB and
			// then confirms with a toast. This reads Data, so display must have succeeded first.
			if (Data.getFavourite() == Detail.FAVOURITE_INACTIVE)
			{
				btnFavorite.setSelected(true);
				Data.setFavourite(Detail.FAVOURITE_ACTIVE);
				DB.setFavourite(Data);
				CC.toastMessage(getString(R.string.msg_favourite_added), R.drawable.ic_information);

			}
			else
			{
				btnFavorite.setSelected(false);
				Data.setFavourite(Detail.FAVOURITE_INACTIVE);
				DB.setFavourite(Data);
				CC.toastMessage(getString(R.string.msg_favourite_remove), R.drawable.ic_information);
			}

			break;
		}

		case R.id.btnNext:
		{
			analyticEventHit("Footer", "Next");
			// Next is tracked before next() decides whether another item is left.
			next();
			break;
		}
		}

	}

	/**
	 * The lifecycle overrides below only delegate to the superclass.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

}
