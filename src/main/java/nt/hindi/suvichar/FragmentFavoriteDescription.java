/*
 * Shows the user's favourite quotes one at a time and lets them step forward and back, toggle the
 * favourite flag, share the text and change how it is displayed. onCreateView loads the favourite
 * ids from DatabaseHelper, restores the last position from the "FontSettingPref" preferences and
 * calls display. display fetches a Detail, fills the views and prepares the share strings. next
 * and previous move pageStatus within allId, save the position and direction, then call display
 * again. Text settings picked from the options menu apply at once and are saved to the same
 * preferences, which onCreateView reads back on the next open.
 */
package nt.hindi.suvichar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

public class FragmentFavoriteDescription extends Fragment implements View.OnClickListener {
    private CommonClass CC;
    private TextView tvPosition, tvTotalPosition, tvCategoryTitle, tvTitle, tvDetail;
    private ImageView btnFavorite, btnPrevious, btnNext;
    /**
     * The Detail now on screen. Each display call replaces it, and the favourite button reads and
     * updates it.
     */
    private Detail Data;
    private DatabaseHelper DB;
    Typeface tf;
    /**
     * One preferences file holds both the text display settings and the saved favourite position
     * and direction keys.
     */
    SharedPreferences changeFontPref;
    private ScrollView svDetail;
    /**
     * Zero-based index into allId of the favourite now shown. tvPosition displays it plus one.
     */
    private int pageStatus = 0;
    /**
     * Favourite ids in the order getAllFavouriteID returns them. If that call throws, the list
     * stays empty and the user is sent to FragmentDescription.
     */
    private ArrayList<Integer> allId = new ArrayList<Integer>();
    AdView ads;

    Context mContext;
    Activity mActivity;

    /**
     * Keeps the activity and context that are later used for system services, assets, preferences,
     * strings and the menu inflater.
     */
    public FragmentFavoriteDescription(Activity act, Context con) {
        mActivity = act;
        mContext = con;
    }

    // The system re-creates a fragment with no arguments after rotation or process restore;
    // onAttach then gives it the activity and context that the constructor above is given.
    public FragmentFavoriteDescription() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.activity_description, container, false);

        // Closes any open soft keyboard. getCurrentFocus returns null when no view has focus, and
        // the catch absorbs the resulting exception.
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The bundled font is applied to the category, title and detail views so the text renders
        // with the same face everywhere.
        tf = Typeface.createFromAsset(mContext.getAssets(), CommonClass.TYPEFACE_NAME);
        changeFontPref = mContext.getSharedPreferences(CommonClass.PREF_NAME, Activity.MODE_PRIVATE);


        // Get tracker.
        try {
            // Records a screen view. Any analytics failure is only printed, so the screen still
            // builds.
            Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
            // Set screen name.
            t.setScreenName(
                    mActivity.getString(R.string.favorite_activity)
            );

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());

        } catch (Exception e) {
            e.printStackTrace();
        }

        //------------------Ads--------------------

        // Look up the AdView as a resource and load a request.
        ads = (AdView) v.findViewById(R.id.ads_description);

        ads.loadAd(new AdRequest.Builder().build());
        // The listener drives visibility: a failed load hides the banner so it leaves no gap, and
        // a successful load shows it.
        ads.setAdListener(new AdListener() {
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
        // The banner starts hidden and appears only when onAdLoaded fires.
        ads.setVisibility(View.GONE);
        //------------------Ads--------------------

        CC = new CommonClass(mContext, mActivity);
        DB = new DatabaseHelper(mContext);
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

        // When nothing is saved, the defaults are 35 px size, centred text, a line-spacing
        // multiplier of 1 and normal style. The size is read as pixels because the menu stores
        // values taken from getTextSize, which returns pixels.
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, changeFontPref.getFloat("FontSize", 35));
        tvDetail.setGravity(changeFontPref.getInt("FontAlignment", Gravity.CENTER));
        // Adds 1 px of extra spacing and multiplies line height by the saved value: 1, 2 or 3 from
        // the menu.
        tvDetail.setLineSpacing(1, changeFontPref.getInt("TextLineSpacing", 1));
        tvDetail.setTypeface(tf, changeFontPref.getInt("TextStyle", Typeface.NORMAL));


        btnNext = (ImageView) v.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        btnPrevious = (ImageView) v.findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(this);

        btnFavorite = (ImageView) v.findViewById(R.id.btnFavourite);
        btnFavorite.setOnClickListener(this);

        setHasOptionsMenu(true);

        try {
            allId = DB.getAllFavouriteID();
        } catch (Exception e) {

        }
        // With no favourites, a message is shown and the container is swapped for
        // FragmentDescription. The view is still returned below, but display is never called.
        if (allId.size() < 1) {
            CC.toastMessage(getString(R.string.msg_no_favourite), R.drawable.ic_information);
            FragmentDescription DescriptionFragment = new FragmentDescription(mActivity, mContext);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.frame_container, DescriptionFragment);
            ft.commit();
        } else {
            try {
                // Clamps the saved index to the current list. For example, a stored 5 with three
                // favourites becomes 2, and -1 becomes 0.
                pageStatus = changeFontPref.getInt("DetailPositionFav", 0);
                if (pageStatus >= allId.size()) {
                    pageStatus = allId.size() - 1;
                } else if (pageStatus < 0) {
                    pageStatus = 0;
                }
                display(allId.get(pageStatus), -500f, 500f, "Next");
                // After showing the clamped item, the saved position is moved one step further in
                // the last direction taken (0 means next, 1 means previous). The next open
                // therefore starts on the neighbouring favourite: showing index 2 after a forward
                // move stores 3.
                if (changeFontPref.getInt("DetailActionIndexFav", 0) == 0) {
                    changeFontPref.edit().putInt("DetailPositionFav", pageStatus + 1).commit();
                } else {
                    changeFontPref.edit().putInt("DetailPositionFav", pageStatus - 1).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return v;
    }

    /**
     * Moves forward only while an item remains. At the last index it shows the "already last"
     * message and leaves pageStatus alone.
     */
    public void next() {
        if (pageStatus + 1 < allId.size()) {
            pageStatus = pageStatus + 1;
            // Like onCreateView, this stores one past the index now shown and records the forward
            // direction.
            changeFontPref.edit().putInt("DetailPositionFav", pageStatus + 1).commit();
            changeFontPref.edit().putInt("DetailActionIndexFav", 0).commit();
            try {
                display(allId.get(pageStatus), -500f, 500f, "Next");
            } catch (Exception e) {
                CC.toastMessage(getString(R.string.msg_already_last), R.drawable.ic_warning);
            }
        } else {
            CC.toastMessage(getString(R.string.msg_already_last), R.drawable.ic_warning);
        }
    }

    /**
     * Moves back only while pageStatus is above 0. At index 0 it shows the "already first"
     * message.
     */
    public void previous() {
        if (pageStatus - 1 >= 0) {
            pageStatus = pageStatus - 1;
            // Stores one before the index now shown and records direction 1, so a later open
            // continues backward.
            changeFontPref.edit().putInt("DetailPositionFav", pageStatus - 1).commit();
            changeFontPref.edit().putInt("DetailActionIndexFav", 1).commit();
            try {
                display(allId.get(pageStatus), 500f, -500f, "Previous");
            } catch (Exception e) {
                CC.toastMessage(getString(R.string.msg_already_first), R.drawable.ic_warning);
            }
        } else {
            CC.toastMessage(getString(R.string.msg_already_first), R.drawable.ic_warning);
        }
    }

    /**
     * Loads the Detail for Id from the database and refreshes every view from it. The title view
     * is always hidden here; only the category, detail and position are shown.
     */
    public void display(int Id, float titlePosition, float Position, String via) {
        Data = DB.getDetail(Id);
        svDetail.smoothScrollTo(0, 0);
        tvCategoryTitle.setText(Data.getCategory().trim());
        tvTitle.setVisibility(View.GONE);

        // Slide the detail text in horizontally from the given offset
        Animation detailAnim = new TranslateAnimation(Position, 0.0f, 0.0f, 0.0f);
        // The one-second slide ends at x=0, and fill-after keeps the text there. next passes a
        // start of 500 px so the text enters from the right; previous passes -500 so it enters
        // from the left.
        detailAnim.setDuration(1000);
        detailAnim.setFillAfter(true);

        tvDetail.setText(Data.getDetail().trim());
        tvDetail.setAnimation(detailAnim);

        // Both directions write the same one-based position. Only the animation differs: a fade-in
        // after next, a fade-out after previous.
        if (via.equalsIgnoreCase("Next")) {
            Animation animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            tvPosition.setText("" + (pageStatus + 1));
            tvPosition.setAnimation(animationFadeIn);
        } else if (via.equalsIgnoreCase("Previous")) {
            Animation animationFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
            tvPosition.setText("" + (pageStatus + 1));
            tvPosition.setAnimation(animationFadeOut);
        }
        // The total is the size of allId loaded in onCreateView. Un-favouriting an item does not
        // shrink it until the list is reloaded.
        tvTotalPosition.setText(" of " + allId.size());
        // The general share text is the quote, a newline, then "-" and the category, e.g.
        // "text\n-Category". Twitter and SMS get the quote alone.
        shareMessage = Data.getDetail().trim() + "\n-" + Data.getCategory().trim();
        shareTwitter = Data.getDetail().trim();
        shareSMS = Data.getDetail().trim();

        //Set Favourite Icon
        setFavoriteIcon(Data.getFavourite());

        Log.i("DETAIL", "\nID:" + Data.getId() + "\nSUB: " + Data.getCategory().trim() + "\nDETAIL: " + Data.getDetail().trim());

    }

    /**
     * Any status other than FAVOURITE_INACTIVE counts as a favourite. The selected state is what
     * switches the button's appearance.
     */
    public void setFavoriteIcon(int status) {
        if (status == Detail.FAVOURITE_INACTIVE) {
            btnFavorite.setSelected(false);
        } else {
            btnFavorite.setSelected(true);
        }
    }

    /**
     * Filled by display, so they stay null until a favourite has been shown.
     */
    private String shareMessage, shareTwitter, shareSMS, shareFB;

    /**
     * Inflates the shayari_detail menu through the activity's inflater and always reports that a
     * menu was created.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(R.menu.shayari_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every choice first logs an analytics event. Text setting choices update tvDetail
        // immediately and commit the value under the same keys onCreateView reads.
        switch (item.getItemId()) {
            case R.id.menu_facebook:
                analyticEventHit("Share", "Facebook");
                // The Facebook share is started only when CommonClass reports a connection. It
                // passes the general share text to ActivityDummyFBShare under the "ShareData"
                // extra.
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
            case R.id.menu_twitter:
                analyticEventHit("Share", "Twitter");
                CC.twitter(shareTwitter);
                break;
            case R.id.menu_google_plus:
                analyticEventHit("Share", "GooglePlus");
                CC.googlePlus(shareMessage);
                break;
            case R.id.menu_email:
                analyticEventHit("Share", "Email");
                CC.email(shareMessage);
                break;
            case R.id.menu_whatsapp:
                analyticEventHit("Share", "WhatsApp");
                CC.whatsApp(shareMessage);
                break;
            case R.id.menu_message:
                analyticEventHit("Share", "Message");
                CC.sms(shareSMS);
                break;
            case R.id.menu_increment:
                analyticEventHit("Setting_Text_Size", "TextIncrease");
                // Steps the size by 3 px from the current pixel size. For example, 35 becomes 38,
                // and that value is saved as FontSize.
                float textSizeIncrease = tvDetail.getTextSize() + 3;
                changeFontPref.edit().putFloat("FontSize", textSizeIncrease).commit();
                tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeIncrease);
                break;
            case R.id.menu_decrement:
                analyticEventHit("Setting_Text_Size", "TextDecrease");
                float textSizeDecrease = tvDetail.getTextSize() - 3;
                changeFontPref.edit().putFloat("FontSize", textSizeDecrease).commit();
                tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDecrease);
                break;
            case R.id.menu_left:
                analyticEventHit("Setting_Text_Alignment", "LeftAlign");
                tvDetail.setGravity(Gravity.LEFT);
                changeFontPref.edit().putInt("FontAlignment", Gravity.LEFT).commit();
                break;
            case R.id.menu_center:
                analyticEventHit("Setting_Text_Alignment", "CenterAlign");
                tvDetail.setGravity(Gravity.CENTER);
                changeFontPref.edit().putInt("FontAlignment", Gravity.CENTER).commit();
                break;
            case R.id.menu_right:
                analyticEventHit("Setting_Text_Alignment", "RightAlign");
                tvDetail.setGravity(Gravity.RIGHT);
                changeFontPref.edit().putInt("FontAlignment", Gravity.RIGHT).commit();
                break;
            // Single, double and multiple spacing map to multipliers 1, 2 and 3, each with the
            // same 1 px extra.
            case R.id.menu_single:
                analyticEventHit("Setting_Line_Spacing", "SingleLine");
                tvDetail.setLineSpacing(1, 1);
                changeFontPref.edit().putInt("TextLineSpacing", 1).commit();
                break;
            case R.id.menu_double:
                analyticEventHit("Setting_Line_Spacing", "DoubleLine");
                tvDetail.setLineSpacing(1, 2);
                changeFontPref.edit().putInt("TextLineSpacing", 2).commit();
                break;
            case R.id.menu_multiple:
                analyticEventHit("Setting_Line_Spacing", "MultipleLine");
                tvDetail.setLineSpacing(1, 3);
                changeFontPref.edit().putInt("TextLineSpacing", 3).commit();
                break;
            // Styles reuse the bundled font and change only the style flag. That flag is saved as
            // TextStyle and restored in onCreateView.
            case R.id.menu_normal:
                analyticEventHit("Setting_Text_Style", "NormalText");
                tvDetail.setTypeface(tf, Typeface.NORMAL);
                changeFontPref.edit().putInt("TextStyle", Typeface.NORMAL).commit();
                break;
            case R.id.menu_bold:
                analyticEventHit("Setting_Text_Style", "BoldText");
                tvDetail.setTypeface(tf, Typeface.BOLD);
                changeFontPref.edit().putInt("TextStyle", Typeface.BOLD).commit();
                break;
            case R.id.menu_italic:
                analyticEventHit("Setting_Text_Style", "ItalicText");
                tvDetail.setTypeface(tf, Typeface.ITALIC);
                changeFontPref.edit().putInt("TextStyle", Typeface.ITALIC).commit();
                break;
            case R.id.menu_bold_italic:
                analyticEventHit("Setting_Text_Style", "BoldItalicText");
                tvDetail.setTypeface(tf, Typeface.BOLD_ITALIC);
                changeFontPref.edit().putInt("TextStyle", Typeface.BOLD_ITALIC).commit();
                break;
        }
        // Unmatched items and handled ones alike fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new tracker on each call and sends one event. The category is the favourite name
     * string, and the action and label are the caller's values, e.g. "Footer" and "Next".
     */
    public void analyticEventHit(String hitAction, String hitLabel) {
        Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
        // Set screen name.
        t.setScreenName(
                mActivity.getString(R.string.favorite_activity)
        );
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(mActivity.getString(R.string.favorite_name))
                .setAction(hitAction)
                .setLabel(hitLabel)
                .build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrevious:
                analyticEventHit("Footer", "Previous");
                previous();
                break;
            case R.id.btnFavourite:
                analyticEventHit("Footer", "Favourite");
                // Flips the flag on the shown Detail and writes it back through DB.setFavourite.
                // allId is not changed, so an un-favourited item stays in the navigation until the
                // screen is rebuilt.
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
            // Footer buttons log the event before navigating, so a tap is counted even at the end
            // of the list.
            case R.id.btnNext:
                analyticEventHit("Footer", "Next");
                next();
                break;
        }

    }

    /**
     * These lifecycle overrides only call the superclass. All screen state is rebuilt from
     * preferences and the database in onCreateView.
     */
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
