/*
 * Checks push handling: registering a key and uploading it, storing a pushed message and posting
 * it as a notification, and the dialog ActivityMain shows for a pending message, with buttons
 * chosen by its subject. Messages go straight to GCMIntentService as intents with subject, message
 * and url extras. CommonClass.checkPendingNotification tells whether one is still unread.
 */
package nt.hindi.suvichar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.gcm.GCMRegistrar;

import nt.hindi.suvichar.miscellaneous.CommonClass;
import webservice.EmsServer;

public class PushTest extends AppTest {

	@Test
	public void aLaunchWithNoPushKeyRegistersSavesTheKeyAndUploadsIt() throws Exception {
		// With no saved key, the splash starts the registration service. Handling that service's
		// intent must put the key in GCMRegistrar and in the app's session, and after the
		// background upload it must reach the web service.
		EmsServer ems = webService();
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		Intent registration = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		String key = GCMRegistrar.getRegistrationId(app);

		assertEquals(registration.getStringExtra("registration_id"), key);
		assertEquals(key, new CommonClass(app, splash).getSessionPushKey());
		await(() -> !ems.stored.isEmpty());
		assertEquals("AddNotificationUserkey", ems.stored.get(0).get("method"));
		assertEquals(key, ems.stored.get(0).get("nuser_key"));

		// A second launch, with a key now saved, starts no registration.
		Robolectric.buildActivity(ActivitySplash.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Delivers a push by passing an intent with the three extras straight to the service's
	 * handler.
	 */
	void push(String subject, String message, String url) {
		Intent intent = new Intent().putExtra("subject", subject).putExtra("message", message).putExtra("url", url);
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	@Test
	public void aPushedNoticeIsStoredAndPostedAsANotificationThatOpensMain() {
		push("update", "Version 2 is here", null);

		assertTrue(new CommonClass(app, null).checkPendingNotification());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		// The notification clears itself when tapped and opens ActivityMain with page set to
		// page_splash.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ActivityMain.class.getName(), opens.getComponent().getClassName());
		assertEquals("page_splash", opens.getStringExtra("page"));
	}

	/**
	 * Launches, pushes, then builds a new ActivityMain, which finds the pending message and shows
	 * it as an alert. Returns that alert after checking its message.
	 */
	AlertDialog notice(String subject, String url) {
		launch();
		push(subject, "a message for " + subject, url);
		Robolectric.buildActivity(ActivityMain.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("a message for " + subject, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void mainShowsAPendingNoticeByItsSubjectAndMarksItRead() {
		CommonClass cc = new CommonClass(app, null);

		// The url contains an escaped ampersand. Download opens it with &amp; turned back into &
		// and marks the notice read.
		AlertDialog newApp = notice("new app", "https://example.com/app?id=1&amp;x=2");
		assertEquals(string(R.string.download_now), newApp.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(newApp, DialogInterface.BUTTON_POSITIVE);
		assertFalse(cc.checkPendingNotification());
		assertEquals("https://example.com/app?id=1&x=2", shadowOf(app).getNextStartedActivity().getDataString());

		AlertDialog update = notice("update", null);
		assertEquals(string(R.string.update_now), update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// For an update the negative button leaves the notice pending. Only the positive button
		// opens the app's store page and marks it read.
		press(update, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cc.checkPendingNotification());
		press(update, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=nt.hindi.suvichar", shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(cc.checkPendingNotification());

		// Any other subject, here news, offers only Close, which marks the notice read.
		AlertDialog news = notice("news", null);
		assertEquals(string(R.string.close), news.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(news, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(cc.checkPendingNotification());
	}
}
