/*
 * Contact form that checks four fields in a fixed order and then sends them, with device, app
 * version and location details, through CommonClass.AddUserContact on a background task behind a
 * loading dialog. onCreateView builds the helpers, records a screen view, sets up a banner ad that
 * is shown only once loaded, adds text watchers that clear a field's error as soon as it is
 * edited, and wires the send and reset buttons. sendContactDetail first checks connectivity, then
 * each field; the first failing check sets an error, moves focus there and stops. On success it
 * fills the shared contactProperty array and starts addContact, whose onPostExecute shows a
 * success toast and resets the form or shows a failure toast. The sending field keeps that task so
 * onDestroy can dismiss its dialog.
 */
package nt.hindi.suvichar;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nt.hindi.suvichar.dialogs.DialogLoading;
import nt.hindi.suvichar.miscellaneous.CommonClass;
import nt.hindi.suvichar.miscellaneous.GPSTracker;

public class FragmentContactUs extends Fragment {

	private Context context;
	private Activity activity;

	private CommonClass CC;
	private EditText contact_name, contact_email_id, contact_phone,
			contact_message;

	private Button contact_btn_send, contact_btn_reset;

	/** The send in progress, if any; onDestroy dismisses its dialog with the window it belongs to. */
	private addContact sending;

	public FragmentContactUs(Context c, Activity a) {
		this.context = c;
		this.activity = a;
	}

	// The system re-creates a fragment with no arguments after rotation or process restore;
	// onAttach then gives it the activity and context that the constructor above is given.
	public FragmentContactUs() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	/**
	 * Stays null if the package lookup in onCreateView fails, and is read when building the
	 * version entry.
	 */
	PackageInfo pInfo;
	GPSTracker gps;
	private Typeface tf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_contact_us, container,
				false);

		// Set Font Type
		tf = Typeface.createFromAsset(context.getAssets(), CommonClass.TYPEFACE_NAME);

		CC = new CommonClass(context, activity);
		// Latitude and longitude are read from this tracker only when a send passes validation.
		gps = new GPSTracker(context);
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// Google Analytics Tracking
			Tracker tracker = GoogleAnalytics.getInstance(context)
					.newTracker(R.xml.global_tracker);
			tracker.setScreenName(context
					.getString(R.string.contact_us_activity));
			tracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Create Banner adds
		final AdView ads = (AdView) v.findViewById(R.id.ads_contactus);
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
		// Hidden until onAdLoaded makes it visible; a failed load leaves it gone.
		ads.setVisibility(View.GONE);

		contact_name = (EditText) v.findViewById(R.id.contact_name);
		contact_email_id = (EditText) v.findViewById(R.id.contact_email_id);
		contact_phone = (EditText) v.findViewById(R.id.contact_phone);
		contact_message = (EditText) v.findViewById(R.id.contact_message);

		contact_btn_send = (Button) v.findViewById(R.id.contact_btn_send);

		// Starts with empty fields and focus on the name field.
		reset();

		// Each of the four watchers clears only its own field's error, after the text changes, so
		// a message from a failed send does not linger once the user edits that field.
		contact_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void afterTextChanged(Editable arg0) {
				contact_name.setError(null, null);
			}
		});
		contact_email_id.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void afterTextChanged(Editable arg0) {
				contact_email_id.setError(null, null);
			}
		});

		contact_phone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void afterTextChanged(Editable arg0) {
				contact_phone.setError(null, null);
			}
		});

		contact_message.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void afterTextChanged(Editable arg0) {
				contact_message.setError(null, null);
			}
		});

		contact_btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				analyticEventHit("Button", "Send");
				sendContactDetail();
			}
		});

		contact_btn_reset = (Button) v.findViewById(R.id.contact_btn_reset);
		contact_btn_reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				analyticEventHit("Button", "Reset");
				reset();
			}
		});

		return v;
	}

	/**
	 * Clears all four fields and puts focus back on the name field; used on start, by the reset
	 * button and after a successful send.
	 */
	public void reset() {
		contact_name.setText("");
		contact_message.setText("");
		contact_email_id.setText("");
		contact_phone.setText("");
		contact_name.requestFocus();
	}

	/**
	 * Nine slots in a fixed order: admin id, name, email, phone, message, device name, version
	 * text, latitude and longitude; the whole array is passed to AddUserContact.
	 */
	String[] contactProperty = { "", "", "", "", "", "", "", "", "" };

	private void sendContactDetail() {
		// When offline, none of the fields are checked; only the no-internet toast is shown.
		if (CC.isOnline()) {
			// Checks use trimmed text, so a name of only spaces counts as empty.
			if (contact_name.getText().toString().trim()
					.equalsIgnoreCase("")) {
				contact_name.setError(context
						.getString(R.string.contact_msg_name));
				contact_name.requestFocus();
			} else if (!CC.checkName(contact_name.getText()
					.toString().trim())) {
				contact_name.requestFocus();
				contact_name.setError(context
						.getString(R.string.contact_msg_name_validate));
			} else if (contact_email_id.getText().toString()
					.trim().equalsIgnoreCase("")) {
				contact_email_id.setError(context
						.getString(R.string.contact_msg_email));
				contact_email_id.requestFocus();
			} else if (!CC.checkEmail(contact_email_id.getText()
					.toString().trim())) {
				contact_email_id.requestFocus();
				contact_email_id.setError(context
						.getString(R.string.contact_msg_valid_email));
			} else if (contact_phone.getText().toString().trim()
					.equalsIgnoreCase("")) {
				contact_phone.setError(context
						.getString(R.string.contact_msg_mobile));
				contact_phone.requestFocus();
			} else if (contact_phone.getText().toString().trim().length() < 10) {
				contact_phone.requestFocus();
				contact_phone.setError(context
						.getString(R.string.contact_msg_valid_phone));
			} else if (contact_message.getText().toString().trim()
					.equalsIgnoreCase("")) {
				contact_message.setError(context
						.getString(R.string.contact_msg_message));
				contact_message.requestFocus();
			} else {
				// The untrimmed field text is stored, even though the checks above used trimmed
				// text.
				contactProperty[0] = activity
						.getString(R.string.nt_admin_id);
				contactProperty[1] = contact_name.getText().toString();
				contactProperty[2] = contact_email_id.getText().toString();
				contactProperty[3] = contact_phone.getText().toString();
				contactProperty[4] = contact_message.getText().toString();
				contactProperty[5] = getDeviceName();
				contactProperty[6] = "Version Name: " + pInfo.versionName
						+ "(Version Code: " + pInfo.versionCode + ")";
				contactProperty[7] = "Lat: " + gps.getLatitude();
				contactProperty[8] = "Lng: " + gps.getLongitude();

				// Writes every slot to the debug log before the send starts.
				for (int i = 0; i < contactProperty.length; i++) {
					Log.d("Property", contactProperty[i]);
				}

				// Send the details to the web service
				sending = new addContact();
				sending.execute();
			}
		} else {
			// Alert for user No Internet connection
			CC.toastMessage(
					context.getString(R.string.msg_no_internet),
					R.drawable.ic_warning);
		}
	}

	/**
	 * Shows a loading dialog, runs the web service call off the UI thread and reports its result
	 * as a toast.
	 */
	private class addContact extends AsyncTask<Void, Void, Void> {
		private DialogLoading loadingDlg;
		private String conResponse = "";

		@Override
		protected void onPreExecute() {
			// Show Loading Dialog
			loadingDlg = new DialogLoading(activity);
			// Not cancelable, so the user cannot dismiss the dialog while the request is in
			// progress.
			loadingDlg.setCancelable(false);
			loadingDlg.show();
			loadingDlg.setMesssage(context
					.getString(R.string.msg_please_wait));
			if (tf != null) {
				loadingDlg.setTypeface(tf);
			}

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				// The call runs on a further thread that is joined at once, so doInBackground
				// returns only after AddUserContact finishes; any exception there or while waiting
				// leaves the response empty, which counts as failure.
				Thread th = new Thread(new Runnable() {
					public void run() {
						try {
							conResponse = CC
									.AddUserContact(contactProperty);
						} catch (Exception e) {
							conResponse = "";
							e.printStackTrace();
						}
					}
				});
				th.start();
				th.join();
			} catch (Exception e) {
				conResponse = "";
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Check the web service response
			if (!(conResponse == null || conResponse.equalsIgnoreCase("") || conResponse
					.equalsIgnoreCase("null"))
					&& (!conResponse.equalsIgnoreCase("0"))
					&& (!conResponse.equalsIgnoreCase("-1"))) {
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this block
				// right away.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Alert For Success Msg
						CC.toastMessage(
								context.getString(R.string.contact_msg_send_success),
								R.drawable.ic_success);
						reset();
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Alert Fail Msg
						CC.toastMessage(
								context.getString(R.string.contact_msg_send_fail),
								R.drawable.ic_fail);
					}
				});

			}
			// The dialog is closed after the success or failure toast is shown.
			loadingDlg.dismiss();
		}

	}

	/**
	 * If the model string already begins with the manufacturer, only the capitalized model is
	 * returned; otherwise manufacturer "maker" and model "X1" give "Maker - X1(OS: " followed by
	 * the SDK string and ")". The prefix test is case-sensitive.
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " - " + model + "(OS: "
					+ Build.VERSION.SDK + ")";
		}
	}

	/**
	 * Returns "" for null or empty input and upper-cases only the first character, so "maker"
	 * becomes "Maker" and "Maker" is returned unchanged.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	@Override
	public void onDestroy() {
		// The task's own dismiss then does nothing.
		if (sending != null) {
			sending.loadingDlg.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Sends one event hit under the contact_us_name category, with the given action and label,
	 * tagged with this screen's name.
	 */
	public void analyticEventHit(String Action, String Label) {
		// Google Analytics event tracking
		Tracker tracker = GoogleAnalytics.getInstance(context)
				.newTracker(R.xml.global_tracker);
		tracker.setScreenName(context.getString(R.string.contact_us_activity));
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(context.getString(R.string.contact_us_name))
				.setAction(Action).setLabel(Label).build());
	}

}
