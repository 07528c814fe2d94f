/*
 * Shows one database record at a time on a detail screen, with next/previous paging, a favourite
 * toggle, share options and text display settings. onCreateView inflates the layout, loads the
 * list of ids from DatabaseHelper, restores a saved index from the "FontSettingPref" preferences
 * and calls display. display fetches the Detail, fills the views, animates the text and builds the
 * share strings. next, previous and onClick move pageStatus through allId and call display again,
 * so Data always holds the record on screen. Menu choices change tvDetail's size, alignment,
 * spacing or style and save each choice to the same preferences, which onCreateView reads back the
 * next time it runs.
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

public class FragmentDescription extends Fragment implements  View.OnClickListener {

    /**
     * Record currently on screen, set by display; the favourite toggle in onClick reads and
     * changes it, so display must have run at least once before that button works.
     */
    private Detail Data;
    private CommonClass CC;
    private DatabaseHelper DB;

    /**
     * One preferences file holds the text display settings (FontSize, FontAlignment,
     * TextLineSpacing, TextStyle) and the paging state (DetailPosition, DetailActionIndex).
     */
    SharedPreferences changeFontPref;

    private ScrollView svDetail;

    private TextView tvCategoryTitle;
    private TextView tvTitle;
    private TextView tvDetail;
    private TextView tvPosition;
    private TextView tvTotalPosition;


    /**
     * Index into allId of the record shown; display shows pageStatus + 1 as the 1-based position.
     */
    private int pageStatus = 0;
    /**
     * Record ids in the order DB.getAllID returns them; pageStatus indexes this list, not the ids
     * themselves.
     */
    private ArrayList<Integer> allId = new ArrayList<>();

    private ImageView btnNext;
    private ImageView btnPrevious;
    private ImageView btnFavorite;

    /**
     * Rebuilt by display for each record; shareMessage adds a new line, a dash and the category,
     * while the Twitter and SMS texts carry only the detail.
     */
    private String shareMessage;
    private String shareTwitter;
    private String shareSMS;
    private String shareFB;

    Typeface tf;

    AdView ads;

    Activity mActivity;
    Context mContext;

    /**
     * Keeps the activity and context passed in; most of the fragment uses these rather than
     * getActivity(), so they must be non-null before onCreateView runs.
     */
    public FragmentDescription(Activity activity, Context context) {
        this.mActivity = activity;
        this.mContext = context;
    }

    // The system re-creates a fragment with no arguments after rotation or process restore;
    // onAttach then gives it the activity and context that the constructor above is given.
    public FragmentDescription() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.activity_description, container, false);


        InputMethodManager inputMethodManager =(InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        try{
            // When nothing has focus, getCurrentFocus returns null; the exception that follows is
            // caught so that view creation carries on.
            inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Hindi font asset applied to the category, title and detail views below.
        tf = Typeface.createFromAsset(mContext.getAssets(), CommonClass.TYPEFACE_NAME);

        changeFontPref = mContext.getSharedPreferences(CommonClass.PREF_NAME, Context.MODE_PRIVATE);


        ////////////////////////////////////////////////////////////////////////////////////////////////////
        //Analytics Code
        try {
            // A new tracker is built from the tracker XML on each creation; failures are only
            // printed, so analytics never stops the screen from loading.
            Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
            t.setScreenName(mActivity.getString(R.string.activity));
            t.send(new HitBuilders.AppViewBuilder().build());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        ////////////////////////////////////////////////////////////////////////////////////////////////////


        ads = (AdView) v.findViewById(R.id.ads_description);
        AdRequest adRequest = new AdRequest.Builder().build();
        ads.loadAd(adRequest);

        // Visibility follows the ad outcome: the view is shown once an ad loads and removed from
        // the layout when loading fails.
        ads.setAdListener(new AdListener(){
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

        // Hidden until onAdLoaded fires, so the empty ad slot takes no space while the request is
        // pending.
        ads.setVisibility(View.GONE);

        CC = new CommonClass(mContext, mActivity);
        DB = new DatabaseHelper(mContext);

        svDetail = (ScrollView)v.findViewById(R.id.sv);
        svDetail.smoothScrollTo(0,0);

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



        //Changing the font setting stored in preferance
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, changeFontPref.getFloat("FontSize", 35.0f));
        // Applies the stored settings: the size is in pixels with a default of 35, and the menu
        // changes it in steps of 3 px. The default alignment centres the text both ways.
        tvDetail.setGravity(changeFontPref.getInt("FontAlignment", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
        // Adds 1 px of extra spacing and uses the stored integer (1, 2 or 3 from the menu) as the
        // line-height multiplier.
        tvDetail.setLineSpacing(1f, changeFontPref.getInt("TextLineSpacing", 1));
        tvDetail.setTypeface(tf, changeFontPref.getInt("TextStyle", Typeface.NORMAL));



        btnNext = (ImageView) v.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        btnPrevious = (ImageView) v.findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(this);

        btnFavorite = (ImageView) v.findViewById(R.id.btnFavourite);
        btnFavorite.setOnClickListener(this);


        //Menu for the current activity
        setHasOptionsMenu(true);

        registerForContextMenu(v);

        try
        {
            // The whole restore runs inside one try with an empty catch. If the id list is empty,
            // clamping leaves pageStatus at -1, allId.get throws, and the screen shows no record.
            allId = DB.getAllID();

            pageStatus = changeFontPref.getInt("DetailPosition", 0);

            // Clamps the restored index into the list. For example, with 10 ids a stored 12
            // becomes 9 and a stored -1 becomes 0.
            if(pageStatus >= allId.size() ){

                pageStatus = allId.size() - 1;

            }else if(pageStatus < 0){
                pageStatus = 0;
            }

            // The first record slides in from the right, the same way as after Next.
            display(allId.get(pageStatus), -500,500, "Next");

            //If the last call was coming from the next, then +1 otherwise -1
            if(changeFontPref.getInt("DetailActionIndex", 0) == 0){

                // DetailActionIndex is written as 0 by next and 1 by previous, and reads as 0 when
                // neither has run.
                changeFontPref.edit().putInt("DetailPosition", pageStatus + 1).commit();

            }else{

                changeFontPref.edit().putInt("DetailPosition", pageStatus - 1).commit();
            }

        }catch(Exception e){

        }


        return v;
    }

    //Show next record
    public void next(){

        // Moves only while a later record exists; on the last one the "already last" message
        // shows and pageStatus stays.
        if (pageStatus + 1 < allId.size())
        {
            pageStatus = pageStatus + 1;

            // Saves one more than the new index, together with action 0; onCreateView reads both
            // back when the fragment is created again.
            changeFontPref.edit().putInt("DetailPosition", pageStatus + 1).commit();

            changeFontPref.edit().putInt("DetailActionIndex", 0).commit();

            try{

                display(allId.get(pageStatus), -500,500, "Next");
            }catch(Exception e){
                CC.toastMessage(getString(R.string.msg_already_last),R.drawable.ic_warning);
            }
        }
        else
        {
            CC.toastMessage(getString(R.string.msg_already_last),R.drawable.ic_warning);
        }

    }

    //Show previous record
    public void previous(){

        // Stopping at index 0 keeps allId.get from receiving a negative index on this path.
        if (pageStatus > 0)
        {
            pageStatus = pageStatus - 1;

            // Saves one less than the new index, with action 1. For example, moving from 5 to 4
            // stores 3.
            changeFontPref.edit().putInt("DetailPosition", pageStatus - 1).commit();

            changeFontPref.edit().putInt("DetailActionIndex", 1).commit();

            try{

                // Offsets are the reverse of next's, so the text slides in from the left.
                display(allId.get(pageStatus),500,-500, "Previous");

            }catch(Exception e){
                CC.toastMessage(getString(R.string.msg_already_first),R.drawable.ic_warning);
            }
        }
        else
        {
            CC.toastMessage(getString(R.string.msg_already_first),R.drawable.ic_warning);
        }

    }

    /**
     * Loads the record with this id, fills the views and share strings, and syncs the favourite
     * icon. via chooses the position animation, compared without case: "Next" fades the number in
     * and "Previous" fades it out. The position text comes from pageStatus, so callers must update
     * pageStatus before calling.
     */
    public void display(int Id, float titlePosition, float Position, String via){

        Data = DB.getDetail(Id);

        svDetail.smoothScrollTo(0, 0);

        tvCategoryTitle.setText(Data.getCategory().trim());

        // The title view is hidden for every record, leaving the category as the heading.
        tvTitle.setVisibility(View.GONE);

        // Slides the detail from Position pixels along x to its place over one second, and
        // fillAfter keeps the end state. next passes 500, so the text enters from 500 px to the
        // right.
        TranslateAnimation detailAnim = new TranslateAnimation(Position, 0, 0, 0);
        detailAnim.setDuration(1000);
        detailAnim.setFillAfter(true);

        tvDetail.setText(Data.getDetail().trim());
        tvDetail.setAnimation(detailAnim);


        if (via.equalsIgnoreCase("Next")) {
            Animation animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);

            tvPosition.setText("" + (pageStatus + 1));
            tvPosition.setAnimation(animationFadeIn);

        }else if(via.equalsIgnoreCase("Previous")){

            Animation animationFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);

            tvPosition.setText("" + (pageStatus + 1));
            tvPosition.setAnimation(animationFadeOut);
        }

        // The total comes from DB.getCount, not from allId.size().
        tvTotalPosition.setText(" of " + DB.getCount());

        shareMessage = Data.getDetail().trim() + "\n" + "-" + Data.getCategory().trim();

        shareTwitter = Data.getDetail().trim();
        shareSMS = Data.getDetail().trim();

        // The icon is set from the stored flag on every page change.
        setFavoriteIcon(Data.getFavourite());

        //Data for Detailed View
        Log.i("DETAIL", "\nID:" + Data.getId() + "\nSUB: " + Data.getCategory().trim() + "\nDETAIL: " + Data.getDetail().trim());
    }

    //Set the favorite icon based on the stored database value
    public void setFavoriteIcon(int status){

        // Any value other than FAVOURITE_INACTIVE counts as a favourite.
        if (status == Detail.FAVOURITE_INACTIVE){

            btnFavorite.setSelected(false);

        }else{

            btnFavorite.setSelected(true);
        }

    }

    //Menu for the current activity
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu with the activity's inflater and passes that inflater to the
        // fragment's two-argument super method.
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(R.menu.shayari_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
        return true;

    }


    //Handle selection of each option in the activity's custom menu
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each case sends its analytics event first; every path then returns the superclass result
        // instead of returning true itself.
        switch (item.getItemId())
        {
            //All the share functionality
            case R.id.menu_facebook:

                analyticEventHit("Share", "Facebook");

                // Only the Facebook path checks for a connection; the other shares go straight to
                // CommonClass.
                if(CC.isOnline()) {

                    try {

                        shareFB= shareMessage;

                        // Passes the share text to ActivityDummyFBShare as the "ShareData" extra.
                        Intent i = new Intent(getActivity(), ActivityDummyFBShare.class);
                        i.putExtra("ShareData", shareFB);

                        startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }else{
                    CC.toastMessage(getString(R.string.msg_no_internet),R.drawable.ic_warning);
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

                ////////////////////////////////////////////////////////////////////////////////////////////


                //All the functionalities related to changing the text settings
            case R.id.menu_increment:

                analyticEventHit("Setting_Text_Size", "TextIncrease");

                // getTextSize returns pixels, matching COMPLEX_UNIT_PX below, so 35 becomes 38.
                // The value is saved before it is applied, so it survives recreation.
                float textSizeIncrease = tvDetail.getTextSize() + 3;
                changeFontPref.edit().putFloat("FontSize", textSizeIncrease).commit();
                tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeIncrease);

                break;

            case R.id.menu_decrement:

                analyticEventHit("Setting_Text_Size", "TextDecrease");

                // Same 3 px step downward; no lower bound is checked here.
                float textSizeDecrease = tvDetail.getTextSize() - 3;
                changeFontPref.edit().putFloat("FontSize", textSizeDecrease).commit();
                tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDecrease);

                break;


                ////////////////////////////////////////////////////////////////////////////////////////////

            case R.id.menu_left:

                analyticEventHit("Setting_Text_Alignment", "LeftAlign");
                // Each alignment choice stores the exact Gravity value that onCreateView applies
                // again.
                tvDetail.setGravity(Gravity.LEFT);

                changeFontPref.edit().putInt("FontAlignment", Gravity.LEFT).commit();

                break;

            case R.id.menu_center:

                analyticEventHit("Setting_Text_Alignment", "CenterAlign");
                tvDetail.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                changeFontPref.edit().putInt("FontAlignment", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL).commit();

                break;

            case R.id.menu_right:

                analyticEventHit("Setting_Text_Alignment", "RightAlign");
                tvDetail.setGravity(Gravity.RIGHT);

                changeFontPref.edit().putInt("FontAlignment", Gravity.RIGHT).commit();

                break;


                ////////////////////////////////////////////////////////////////////////////////////////////

            case R.id.menu_single:

                analyticEventHit("Setting_Line_Spacing", "SingleLine");
                // The multipliers 1, 2 and 3 are saved as integers, matching the getInt read in
                // onCreateView.
                tvDetail.setLineSpacing(1f, 1f);

                changeFontPref.edit().putInt("TextLineSpacing", 1).commit();

                break;

            case R.id.menu_double:

                analyticEventHit("Setting_Line_Spacing", "DoubleLine");
                tvDetail.setLineSpacing(1f, 2f);

                changeFontPref.edit().putInt("TextLineSpacing", 2).commit();

                break;

            case R.id.menu_multiple:

                analyticEventHit("Setting_Line_Spacing", "MultipleLine");
                tvDetail.setLineSpacing(1f, 3f);

                changeFontPref.edit().putInt("TextLineSpacing", 3).commit();

                break;


                ///////////////////////////////////////////////////////////////////////////////////////////

            case R.id.menu_normal:

                analyticEventHit("Setting_Text_Style", "NormalText");
                // The style changes but the Hindi typeface stays; only the style constant is
                // applied and stored.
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

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a fresh tracker on each call and sends an event under the app-name category with the
     * given action and label. Unlike the screen view in onCreateView, it has no try, so exceptions
     * reach the caller.
     */
    public void analyticEventHit(String hitAction, String hitLabel) {

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        //Analytics Code
        Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
        t.setScreenName(mActivity.getString(R.string.activity));
        t.send(new HitBuilders.EventBuilder()
                .setCategory(mActivity.getString(R.string.name))
                .setAction(hitAction)
                .setLabel(hitLabel)
                .build());
        ////////////////////////////////////////////////////////////////////////////////////////////////////


    }

    public void onClick(View v){

        // Each footer button logs its event before it acts.
        switch (v.getId())
        {

            case R.id.btnNext:
                analyticEventHit("Footer", "Next");
                next();

                break;

            case R.id.btnPrevious:
                analyticEventHit("Footer", "Previous");
                previous();

                break;

            case R.id.btnFavourite:
                analyticEventHit("Footer", "Favorite");

                // Flips the favourite on the in-memory record, updates the icon to match, and
                // writes the changed record through DB.setFavourite.
                if(Data.getFavourite() == Detail.FAVOURITE_INACTIVE)
                {
                    btnFavorite.setSelected(true);
                    Data.setFavourite(Detail.FAVOURITE_ACTIVE);
                    DB.setFavourite(Data);

                    CC.toastMessage(getString(R.string.msg_favourite_added),R.drawable.ic_information);

                }else {
                    btnFavorite.setSelected(false);
                    Data.setFavourite(Detail.FAVOURITE_INACTIVE);
                    DB.setFavourite(Data);

                    CC.toastMessage(getString(R.string.msg_favourite_remove),R.drawable.ic_information);
                }

                break;

        }
    }

    /**
     * These lifecycle overrides only call super and add no behaviour.
     */
    public void onDestroy(){
        super.onDestroy();
    }


    public void onResume(){
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStart(){
        super.onStart();
    }

    public void onStop(){
        super.onStop();
    }

}
