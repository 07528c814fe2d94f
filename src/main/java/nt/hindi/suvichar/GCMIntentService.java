/*
 * Handles GCM push callbacks. onMessage reads the subject, message and url extras and stores them
 * through CommonClass.addNewNotification. It then posts a notification with sound, vibration and
 * lights that reopens ActivityMain with page set to "page_splash". onRegistered saves the
 * registration key to the session and uploads it with the CommonClass.addPushKey task.
 * getSenderIds supplies the single sender id from resources.
 */
package nt.hindi.suvichar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import nt.hindi.suvichar.miscellaneous.CommonClass;

public class GCMIntentService extends GCMBaseIntentService
{
	/**
	 * These key and type constants are not read in this class; onMessage reads the literal extras
	 * "subject", "message" and "url".
	 */
	public static final String MESSAGE = "pushMSG";
	public static final String SUBJECT = "pushSUB";
	public static final String URL = "pushURL";
	public static final String MSG_UPDATE = "update";
	public static final String MSG_NEW_APP = "new app";
	public static final String MSG_NOTIFICATION = "message";

	@Override
	protected void onError(Context context, String errorId)
	{
		// Errors are only logged; nothing is retried here.
		Log.e("GCM", "ERROR : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		String pushSub = intent.getStringExtra("subject");
		String pushMSG = intent.getStringExtra("message");
		String pushURL = intent.getStringExtra("url");
		Log.w("GCM", "SUBJECT: " + pushSub + " \nMESSAGE: " + pushMSG);

		Intent pushAppIntent;
		PendingIntent pushPendingIntent;

		NotificationManager pushNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification pushNotification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name), System.currentTimeMillis());

		pushAppIntent = new Intent(context, ActivityMain.class);
		pushAppIntent.putExtra(CommonClass.PAGE, CommonClass.PAGE_SPLASH);

		// CLEAR_TOP together with SINGLE_TOP brings an existing ActivityMain back to the top
		// instead of stacking a new instance.
		pushAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Log.i("GCM", "pushMsg = " + pushMSG);

		// Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one pending intent and
		// replace its extras.
		pushPendingIntent = PendingIntent.getActivity(context, 0, pushAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// ADD NEW PUSH NOTIFICATION
		CommonClass.addNewNotification(context, pushSub, pushMSG, pushURL);

		pushNotification.setLatestEventInfo(context, getString(R.string.app_name), pushMSG, pushPendingIntent);

		// SOUND NOTIFICATION
		pushNotification.defaults |= Notification.DEFAULT_SOUND;

		// VIBRATE NOTIFICATION
		pushNotification.defaults |= Notification.DEFAULT_VIBRATE;

		// LIGHT NOTIFICATION
		pushNotification.defaults |= Notification.DEFAULT_LIGHTS;

		// DISMISS NOTIFICATION WHEN CLICKED
		pushNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The fixed id 0 means each new push replaces the previous notification instead of adding
		// another.
		pushNotificationManager.notify(0, pushNotification);
	}

	@Override
	protected String[] getSenderIds(Context context)
	{
		return new String[] { getString(R.string.not_sender_id) };

	}

	@Override
	protected void onRegistered(Context context, String RegKey)
	{
		Log.w("GCM", " REGISTED");

		// The key is stored locally before the upload task starts.
		CommonClass.setSessionPushKey(context, RegKey);

		new CommonClass.addPushKey(context, RegKey).execute();
	}

	@Override
	protected void onUnregistered(Context arg0, String arg1)
	{
	}
}
