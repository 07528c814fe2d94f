/*
 * Gathers the helpers an activity uses to share text, check the network, validate a contact form,
 * show a custom toast, call a SOAP web service and keep push-notification state. Instance methods
 * rely on the Context and Activity passed to the constructor. The sharing methods check message
 * length, then the installed package, then the network, and either start an Intent or report the
 * failure through toastMessage. Push state lives in the private "myPref" preferences file:
 * addNewNotification stores a notification and sets the unread flag, checkPendingNotification
 * reads that flag, displayNotification shows a dialog chosen by subject, and setNotificationRead
 * clears the flag. The contact and push-key methods send SOAP 1.1 requests to one endpoint and
 * return the response text.
 */
package nt.hindi.suvichar.miscellaneous;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.regex.Pattern;

import nt.hindi.suvichar.GCMIntentService;
import nt.hindi.suvichar.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class CommonClass {

	/**
	 * Keys into the private "myPref" preferences file, shared by the static and instance
	 * notification methods so that both sides read and write the same entries.
	 */
	public static final String PUSH_KEY = "push_key";
	public static final String PUSH_NOT_SUBJECT = "notSubject";
	public static final String PUSH_NOT_MSG = "notMsg";
	public static final String PUSH_NOT_URL = "notUrl";
	public static final String PUSH_NOT_READ = "notRead";

	/**
	 * The context is used for system services, preferences and string resources; the activity is
	 * used to start intents, inflate the toast layout and build dialogs. Each method dereferences
	 * whichever one it uses, so that one must be non-null.
	 */
	public CommonClass(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	private Context context;
	private Activity activity;

	private final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	/**
	 * matches() tests the whole string, so only letters and spaces pass; the empty string fails
	 * because of the "+".
	 */
	private final Pattern NAME_PATTERN = Pattern.compile("[a-zA-Z ]+");

	public static final String TYPEFACE_NAME = "DroidHindi.ttf";

	public static final String CATEGORY_ITEM = "category_item";
	public static final String CATEGORY_ITEM_TEXT = "category_item_text";
	public static final String PAGE = "page";
	public static final String PAGE_STATUS = "page_status";
	public static final String PAGE_INDEX = "page_index";
	public static final String PAGE_RANDOM = "page_random";
	public static final String PAGE_FAVOURITE = "page_favourite";
	public static final String PAGE_WRITER = "page_writer";
	public static final String PAGE_CATEGORY = "page_category";
	public static final String PAGE_SPLASH = "page_splash";

	public static final String PREF_NAME = "FontSettingPref";

	private static final String NAMESPACE = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String WS_URL = "https://service.example/ebook/webservice/ems.php";
	private static final String WS_SOAP_ACTION = "http://schemas.xmlsoap.org/soap/";

	// AddUserContact
	private static final String ADD_CONTACT_METHOD_NAME = "AddUserContact_detail";
	/**
	 * Built the same way as WS_SOAP_ACTION plus a method name in AddNotificationUserkey: the
	 * method name is appended to the SOAP base string.
	 */
	private static final String ADD_CONTACT_SOAP_ACTION = "http://schemas.xmlsoap.org/soap/" + ADD_CONTACT_METHOD_NAME;

	/**
	 * Returns true only when an active network exists and reports itself connected. Any exception,
	 * such as one from the service lookup, is printed and yields false.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ninfo = cm.getActiveNetworkInfo();
			if (ninfo != null && ninfo.isConnected())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Static twin of isOnline() for callers that hold only a Context, such as the dialog click
	 * handlers below.
	 */
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ninfo = cm.getActiveNetworkInfo();
			if (ninfo != null && ninfo.isConnected())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * getPackageInfo throws NameNotFoundException when no package has this id, so reaching the
	 * next line means the package is installed.
	 */
	public boolean isInstalled(String uri) {
		PackageManager packageManager = activity.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	// Share Twitter
	public void twitter(String message) {
		// Length is checked first, counting UTF-16 chars. A 141-char message gets the limit toast
		// without the install or network check ever running.
		if (message.length() <= 140) {
			if (isInstalled("com.twitter.android")) {
				if (isOnline()) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/*");
					shareIntent.setPackage("com.twitter.android");
					shareIntent.putExtra(Intent.EXTRA_TEXT, message);
					activity.startActivity(shareIntent);
				} else {
					toastMessage(activity.getString(R.string.msg_no_internet), R.drawable.ic_warning);
				}
			} else {
				toastMessage(activity.getString(R.string.msg_app_not_install), R.drawable.ic_warning);
			}
		} else {
			toastMessage(activity.getString(R.string.msg_twitter_text_limit), R.drawable.ic_warning);
		}
	}

	// Share Email
	public void email(String message) {
		try {
			if (isOnline()) {
				// ACTION_VIEW with a bare "mailto:" URI lets the chooser offer mail apps. The
				// subject is share_subject formatted with the app name, and the same text is
				// appended to the body after three newlines.
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.parse("mailto:");
				i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject, activity.getString(R.string.app_name)));
				i.putExtra(Intent.EXTRA_TEXT, message + " \n\n\n" + activity.getString(R.string.share_subject, activity.getString(R.string.app_name)));
				i.setData(data);
				activity.startActivity(Intent.createChooser(i, "Send mail.."));
			} else {
				toastMessage(activity.getString(R.string.msg_no_internet), R.drawable.ic_warning);
			} 
		} catch (Exception e) {
			// Any exception while building or starting the intent is reported as the mail setup
			// toast.
			toastMessage(activity.getString(R.string.msg_configure_email), R.drawable.ic_warning);
			e.printStackTrace();
		}
	}

	// SMS
	public void sms(String message) {
		// Messages over 160 chars are rejected before any intent is built. If no app handles the
		// sms MIME type, startActivity throws ActivityNotFoundException, which becomes a toast.
		if (message.length() <= 160) {
			try {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", message);
				sendIntent.setType("vnd.android-dir/mms-sms");
				activity.startActivity(sendIntent);
			} catch (ActivityNotFoundException e) {
				toastMessage(activity.getString(R.string.msg_sms_app_not_found), R.drawable.ic_warning);
			}
		} else {
			toastMessage(activity.getString(R.string.msg_message_text_limit), R.drawable.ic_warning);
		}
	}

	public void whatsApp(String message) {
		// The flow follows twitter() without a length limit: any exception thrown while starting
		// the target package is reported with the same not-installed toast as a missing package.
		if (isInstalled("com.whatsapp")) {
			try {
				if (isOnline()) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.setPackage("com.whatsapp");
					shareIntent.putExtra(Intent.EXTRA_TEXT, message);
					activity.startActivity(shareIntent);
				} else {
					toastMessage(activity.getString(R.string.msg_no_internet), R.drawable.ic_warning);
				} 
			} catch (Exception e) {
				toastMessage(activity.getString(R.string.msg_app_not_install), R.drawable.ic_warning);
			}
		} else {
			toastMessage(activity.getString(R.string.msg_app_not_install), R.drawable.ic_warning);
		}
	}

	// Share Google Plus
	public void googlePlus(String message) {
		// Same install-then-network-then-send flow as whatsApp(), aimed at a different package id.
		if (isInstalled("com.google.android.apps.plus")) {
			try {
				if (isOnline()) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.setPackage("com.google.android.apps.plus");
					shareIntent.putExtra(Intent.EXTRA_TEXT, message);
					activity.startActivity(shareIntent);
				} else {
					toastMessage(activity.getString(R.string.msg_no_internet), R.drawable.ic_warning);
				} 
			} catch (Exception e) {
				toastMessage(activity.getString(R.string.msg_app_not_install), R.drawable.ic_warning);
			}
		} else {
			toastMessage(activity.getString(R.string.msg_app_not_install), R.drawable.ic_warning);
		}
	}

	@SuppressLint("NewApi")
	public void copy(String message, String type) {
		// Below Honeycomb, only the legacy text ClipboardManager exists. Newer releases use
		// ClipData labelled with the app name. The version check is what makes the
		// @SuppressLint("NewApi") on the newer branch hold.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(message);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(context.getString(R.string.app_name), message);
			clipboard.setPrimaryClip(clip);
		}
		// Vibrator.vibrate needs the VIBRATE permission in the manifest, or the call throws before
		// the toast is shown.
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 200 milliseconds
		v.vibrate(200);
		// type fills the placeholder in msg_copied, naming what was copied.
		toastMessage(context.getString(R.string.msg_copied, type), R.drawable.ic_warning);
	}

	/**
	 * property must hold at least nine entries, in this order: category id, name, email, phone,
	 * message, phone info, app version, latitude and longitude. A shorter array throws
	 * ArrayIndexOutOfBoundsException before any network use. Transport and parse errors propagate
	 * to the caller.
	 */
	public String AddUserContact(String[] property) throws IOException, XmlPullParserException {
		SoapObject request = new SoapObject(NAMESPACE, ADD_CONTACT_METHOD_NAME);
		request.addProperty("ncat_id", property[0]);
		request.addProperty("con_name", property[1]);
		request.addProperty("con_email", property[2]);
		request.addProperty("con_phone", property[3]);
		request.addProperty("con_message", property[4]);
		request.addProperty("con_type", "Android");
		request.addProperty("con_about_phone", property[5]);
		request.addProperty("con_app_version", property[6]);
		request.addProperty("con_latitude", property[7]);
		request.addProperty("con_longitude", property[8]);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		AndroidHttpTransport httpTransport = new AndroidHttpTransport(WS_URL);
		httpTransport.debug = true;
		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// Sets a process-wide JVM property before the call, so HTTP connections opened afterwards
		// anywhere in the process do not reuse kept-alive sockets.
		System.setProperty("http.keepAlive", "false");
		httpTransport.call(ADD_CONTACT_SOAP_ACTION, envelope);
		// The first response value is converted to a string, logged and returned unchanged, with
		// no parsing here.
		String sp = envelope.getResponse().toString();
		Log.i("AddUserContact Response=", sp);
		return sp;
	}

	/**
	 * Checks run in order and the first failure shows its toast and returns false: any field that
	 * is blank after trim, then the trimmed email against the pattern, then trimmed phone length
	 * under 10. For example "98765 4321" passes, because only length is checked, not digits. A
	 * null argument throws NullPointerException.
	 */
	public boolean checkValidation(String con_name, String con_email, String con_phone, String con_message) {
		boolean result = false;
		if (con_name.trim().equals("") || con_email.trim().equals("") || con_phone.trim().equals("") || con_message.trim().equals("")) {
			toastMessage(context.getString(R.string.contact_msg_input_all_detail), R.drawable.ic_warning);
		} else if (!checkEmail(con_email.trim())) {
			toastMessage(context.getString(R.string.contact_msg_valid_email), R.drawable.ic_warning);
		} else if (con_phone.trim().length() < 10) {
			toastMessage(context.getString(R.string.contact_msg_valid_phone), R.drawable.ic_warning);
		} else
			result = true;
		return result;
	}

	public boolean checkEmail(String email_address) {
		return EMAIL_ADDRESS_PATTERN.matcher(email_address).matches();
	}

	public boolean checkName(String name) {
		return NAME_PATTERN.matcher(name).matches();
	}

	@SuppressLint("InflateParams")
	public void toastMessage(final String message, final int image) {
		Log.i("TOAST", message);
		View v = activity.getLayoutInflater().inflate(R.layout.custom_toast, null);
		TextView toast_tv_msg = (TextView) v.findViewById(R.id.toast_tv_msg);
		ImageView toast_iv_img = (ImageView) v.findViewById(R.id.ivMessageIMG);
		toast_tv_msg.setText(message);
		toast_iv_img.setImageResource(image);
		Toast toast = new Toast(activity);
		toast.setView(v);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Stored under "Date" in the default preferences, not "myPref". commit() writes synchronously.
	 * getDatabaseUpdateStatus returns "" until this has been called.
	 */
	public void setDatabaseUpdateStatus(String date) {
		SharedPreferences mypref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mypref.edit();
		editor.putString("Date", date);
		editor.commit();
	}

	public String getDatabaseUpdateStatus() {
		SharedPreferences mypref = PreferenceManager.getDefaultSharedPreferences(context);
		return mypref.getString("Date", "");
	}

	// Check if there are new unread notifications
	public boolean checkPendingNotification() {
		// Defaults to false when no notification was ever stored.
		SharedPreferences savedSession = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		return savedSession.getBoolean(PUSH_NOT_READ, false);
	}

	// Set notification
	public static void addNewNotification(Context context, String notSubject, String notMsg, String notUrl) {
		// Only one notification is kept: each call overwrites the previous subject, message and
		// URL and marks it unread.
		SharedPreferences savedSession = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();
		editor.putString(PUSH_NOT_SUBJECT, notSubject);
		editor.putString(PUSH_NOT_MSG, notMsg);
		editor.putString(PUSH_NOT_URL, notUrl);
		editor.putBoolean(PUSH_NOT_READ, true);
		editor.commit();
	}

	// Display notification
	public void displayNotification() {
		SharedPreferences savedSession = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		// Missing entries default to "", so the dialog can still open with an empty message.
		final String not_subject = savedSession.getString(PUSH_NOT_SUBJECT, "");
		final String not_message = savedSession.getString(PUSH_NOT_MSG, "");
		final String not_url = savedSession.getString(PUSH_NOT_URL, "");

		Log.w("NOT", "not_subject => " + not_subject);
		Log.w("NOT", "not_message => " + not_message);
		Log.w("NOT", "not_url => " + not_url);

		if (not_subject != null) {
			// Subjects are compared case-insensitively with GCMIntentService's constants. In this
			// branch the stored URL passes through Html.fromHtml, which turns "&amp;" into "&"
			// before parsing.
			if (not_subject.equalsIgnoreCase(GCMIntentService.MSG_NEW_APP) && not_url != null) {
				
				final String url = Html.fromHtml(not_url).toString();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.app_name));
				builder.setMessage(not_message).setCancelable(false).setPositiveButton(activity.getString(R.string.download_now), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The unread flag is cleared before the network check, so the notification
						// counts as read even when offline. "Later" leaves the flag set, and
						// checkPendingNotification keeps reporting it.
						CommonClass.setNotificationRead(activity);
						if (CommonClass.isOnline(activity)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							activity.startActivity(intent);
						} else
							Toast.makeText(activity, activity.getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(activity.getString(R.string.later), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (not_subject.equalsIgnoreCase(GCMIntentService.MSG_UPDATE)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.app_name));
				builder.setMessage(not_message).setCancelable(false).setPositiveButton(activity.getString(R.string.update_now), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CommonClass.setNotificationRead(activity);
						if (CommonClass.isOnline(activity)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
							try {
								activity.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						} else
							Toast.makeText(activity, activity.getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(activity.getString(R.string.later), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// Any other subject gets only a Close button. The dialog is not cancelable, so the
				// flag clears only through that button.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.app_name));
				builder.setMessage(not_message).setCancelable(false).setNegativeButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CommonClass.setNotificationRead(activity);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	// Set status of already read notifications
	public static void setNotificationRead(Context context) {
		// commit() writes synchronously, so a following checkPendingNotification sees false.
		SharedPreferences savedSession = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();
		editor.putBoolean(PUSH_NOT_READ, false);
		editor.commit();
	}

	// Set push notification key(User Key)
	public static void setSessionPushKey(Context context, String push_key) {
		// Overwrites any earlier key. getSessionPushKey returns null until this has been called.
		SharedPreferences savedSession = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();
		editor.putString(PUSH_KEY, push_key);
		editor.commit();
	}

	// Get push notification key(User Key)
	public String getSessionPushKey() {
		SharedPreferences savedSession = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		return savedSession.getString(PUSH_KEY, null);
	}

	// Register the push notification user key with the web service
	public static String AddNotificationUserkey(String ncat_id, String nuser_key) throws IOException, XmlPullParserException {
		// Transport setup matches AddUserContact. The SOAP action is WS_SOAP_ACTION plus this
		// method name, and exceptions propagate to the caller.
		String METHOD_NAME = "AddNotificationUserkey";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("ncat_id", ncat_id);
		request.addProperty("nuser_key", nuser_key);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		AndroidHttpTransport httpTransport = new AndroidHttpTransport(WS_URL);
		httpTransport.debug = true;
		httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		System.setProperty("http.keepAlive", "false");
		httpTransport.call(WS_SOAP_ACTION + METHOD_NAME, envelope);
		String sp = envelope.getResponse().toString();
		Log.i("AddNotificationUserkey Response=", sp);
		return sp;
	}

	/**
	 * Sends the push key in the background, using the nt_admin_id string resource as the category
	 * id. Start it with execute(); it returns nothing, and failures are only printed.
	 */
	public static class addPushKey extends AsyncTask<Void, Integer, Void> {
		Context context;
		String key;

		public addPushKey(Context context, String key) {
			this.context = context;
			this.key = key;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The call runs on a new thread, and join() blocks the task's own background
				// thread until that thread ends. Exceptions inside run() are printed. An
				// InterruptedException from join() reaches the outer catch.
				Thread th = new Thread(new Runnable() {
					public void run() {
						try {
							AddNotificationUserkey(context.getString(R.string.nt_admin_id), key);
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				th.start();
				th.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
