/*
 * Robolectric tests that drive ActivityMain's options menu and check what each share item starts
 * or toasts, and how the text-setting items restyle the quote view. Each test launches the main
 * screen through the AppTest helpers, picks menu items, and then reads back the next started
 * intent, the latest toast and the state of the views. Whether a sharing app is present is set per
 * package by installed, and the network by offline, so each share item's refusal cases are reached
 * before its success case. The settings test also shows that chosen settings outlive the activity
 * that set them.
 */
package nt.hindi.suvichar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareAndSettingsTest extends AppTest {

	@Test
	public void facebookShareHandsTheQuoteToTheFacebookAppOrSaysItIsMissing() {
		ActivityMain main = launch();
		menu(main, R.id.menu_facebook);
		Intent share = started(main);
		assertEquals(ActivityDummyFBShare.class.getName(), share.getComponent().getClassName());
		assertEquals(text(main, R.id.tvDescription) + "\n-" + text(main, R.id.tvCategoryTitle), share.getStringExtra("ShareData"));

		// Built before com.facebook.katana is installed, so this instance must toast and finish
		// without starting anything.
		ActivityDummyFBShare missing = Robolectric.buildActivity(ActivityDummyFBShare.class, share).setup().get();
		assertEquals(string(R.string.msg_app_not_install), toast());
		assertTrue(missing.isFinishing());

		installed("com.facebook.katana");
		ActivityDummyFBShare fb = Robolectric.buildActivity(ActivityDummyFBShare.class, share).setup().get();
		Intent send = started(fb);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.facebook.katana", send.getPackage());
		assertEquals(share.getStringExtra("ShareData"), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(fb.isFinishing());
	}

	@Test
	public void shareMenuKeepsTheLengthLimitsAndChecksTheAppAndTheConnection() {
		// the eighth quote of the index is the long one
		app.getSharedPreferences("FontSettingPref", 0).edit().putInt("DetailPosition", 7).commit();
		ActivityMain main = launch();
		// At this length both Twitter and the message item refuse with their own limit toast, and
		// neither starts an intent.
		assertTrue(text(main, R.id.tvDescription).length() >= 160);
		menu(main, R.id.menu_twitter);
		assertEquals(string(R.string.msg_twitter_text_limit), toast());
		menu(main, R.id.menu_message);
		assertEquals(string(R.string.msg_message_text_limit), toast());

		// The previous quote is short enough for both limits, so from here on only app presence
		// and the network decide the outcome.
		click(main, R.id.btnPrevious);
		String quote = text(main, R.id.tvDescription);
		menu(main, R.id.menu_twitter);
		assertEquals(string(R.string.msg_app_not_install), toast());
		menu(main, R.id.menu_whatsapp);
		assertEquals(string(R.string.msg_app_not_install), toast());
		// Neither refusal may start an activity.
		assertNull(started(main));

		installed("com.twitter.android");
		installed("com.whatsapp");
		installed("com.google.android.apps.plus");
		// Twitter, WhatsApp and the message item send the bare quote, while Google+ appends "\n-"
		// and the category title, as Facebook does; e-mail goes through a chooser rather than a
		// set package.
		menu(main, R.id.menu_twitter);
		Intent twitter = started(main);
		assertEquals("com.twitter.android", twitter.getPackage());
		assertEquals(quote, twitter.getStringExtra(Intent.EXTRA_TEXT));
		menu(main, R.id.menu_whatsapp);
		assertEquals("com.whatsapp", started(main).getPackage());
		menu(main, R.id.menu_google_plus);
		assertEquals(quote + "\n-" + text(main, R.id.tvCategoryTitle), started(main).getStringExtra(Intent.EXTRA_TEXT));
		menu(main, R.id.menu_message);
		assertEquals(quote, started(main).getStringExtra("sms_body"));
		menu(main, R.id.menu_email);
		assertEquals(Intent.ACTION_CHOOSER, started(main).getAction());

		// The apps are installed by now, so the no-internet toast here comes from the connection
		// check alone; the message and Google+ items are not in this list.
		offline();
		for (int item : new int[] { R.id.menu_facebook, R.id.menu_twitter, R.id.menu_whatsapp, R.id.menu_email }) {
			menu(main, item);
			assertEquals(string(R.string.msg_no_internet), toast());
		}
		assertNull(started(main));
	}

	/**
	 * Only the horizontal part of the gravity is compared, so vertical gravity bits never fail the
	 * check; float values pass within 0.01.
	 */
	static void assertSettings(TextView tv, float size, int alignment, float spacing, int style) {
		assertEquals(size, tv.getTextSize(), 0.01);
		assertEquals(alignment, tv.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(spacing, tv.getLineSpacingMultiplier(), 0.01);
		assertEquals(style, tv.getTypeface().getStyle());
	}

	@Test
	public void textSettingsApplyAtOnceAndAgainOnEveryQuoteScreenOpened() {
		ActivityMain main = launch();
		TextView tv = (TextView) main.findViewById(R.id.tvDescription);
		// The defaults before any setting is chosen are size 35, centred, single spacing and
		// normal style.
		assertSettings(tv, 35, Gravity.CENTER_HORIZONTAL, 1, Typeface.NORMAL);

		// Two increments and one decrement net a single step, which the assertion below shows as
		// 35 to 38.
		menu(main, R.id.menu_increment);
		menu(main, R.id.menu_increment);
		menu(main, R.id.menu_decrement);
		menu(main, R.id.menu_left);
		menu(main, R.id.menu_double);
		menu(main, R.id.menu_bold);
		assertSettings(tv, 38, Gravity.LEFT, 2, Typeface.BOLD);
		menu(main, R.id.menu_right);
		menu(main, R.id.menu_multiple);
		menu(main, R.id.menu_bold_italic);
		assertSettings(tv, 38, Gravity.RIGHT, 3, Typeface.BOLD_ITALIC);

		// A fresh ActivityMain starts with the last chosen settings, so they are stored outside
		// the activity instance.
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertSettings((TextView) main.findViewById(R.id.tvDescription), 38, Gravity.RIGHT, 3, Typeface.BOLD_ITALIC);
		drawer(main, 1);
		// After drawer item 1 is chosen, the menu still restyles the quote view at once.
		menu(main, R.id.menu_center);
		menu(main, R.id.menu_single);
		menu(main, R.id.menu_normal);
		assertSettings((TextView) main.findViewById(R.id.tvDescription), 38, Gravity.CENTER_HORIZONTAL, 1, Typeface.NORMAL);
		drawer(main, 3);
		// After drawer item 3 and the first category, the quote view again carries the settings
		// chosen last.
		QuoteScreensTest.category(main, 0);
		assertSettings((TextView) main.findViewById(R.id.tvDescription), 38, Gravity.CENTER_HORIZONTAL, 1, Typeface.NORMAL);
	}
}
