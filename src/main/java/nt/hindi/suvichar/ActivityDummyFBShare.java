package nt.hindi.suvichar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nt.hindi.suvichar.miscellaneous.CommonClass;

/**
 * Hands the text in the "ShareData" extra to the Facebook app, the way CommonClass shares to the
 * other apps, or says that the app is missing; then finishes.
 */
public class ActivityDummyFBShare extends Activity {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonClass CC = new CommonClass(getApplicationContext(), this);

		if (CC.isInstalled(FACEBOOK_PACKAGE)) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.setPackage(FACEBOOK_PACKAGE);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("ShareData"));
			startActivity(shareIntent);
		} else {
			CC.toastMessage(getString(R.string.msg_app_not_install), R.drawable.ic_warning);
		}

		finish();
	}
}
