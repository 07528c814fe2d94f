package nt.hindi.suvichar;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nt.hindi.suvichar.database.DatabaseHelper;
import webservice.EmsServer;

/** What the tests share: the app installed and launched as the host does it, and what it shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	Application app;
	DatabaseHelper db;
	EmsServer ems;

	@Before
	public void install() {
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(app);
		// An installed app is signed; ActivityMain logs its signatures' digests.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("00") };
	}

	/**
	 * Starts the web-service stand-in, points the JVM's proxy settings at it and trusts its
	 * certificate, as a device trusts the real service's.
	 */
	EmsServer webService() throws Exception {
		ems = new EmsServer(0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(ems.port()));
		HttpsURLConnection.setDefaultSSLSocketFactory(ems.ssl.getSocketFactory());
		return ems;
	}

	@After
	public void stopWebService() throws IOException {
		if (ems != null) {
			ems.stop();
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** Starts the launcher activity and, once its timer or task has ended, the activity it opens. */
	ActivityMain launch() {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		idle(3000);
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ActivityMain.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	static void idle(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets background work (AsyncTask, SOAP calls) end and its results reach the main looper. */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(getMainLooper()).idle();
		}
	}

	static void drawer(Activity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(100);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(100);
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(100);
	}

	static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle(100);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The quote screen's "n of N". */
	static String position(Activity activity) {
		return text(activity, R.id.tvPosition) + text(activity, R.id.tvTotalPosition);
	}

	/** The message of the newest of the app's own toasts (CommonClass.toastMessage). */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv_msg)).getText().toString();
	}

	String string(int id) {
		return app.getString(id);
	}

	void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	void installed(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
