/*
 * Checks the Contact Us form, drawer row 4, against a local EmsServer. A valid form is sent with
 * the device details and then cleared. Each invalid field stops the send, shows an error and takes
 * focus. An unreachable service gives the failure toast and keeps the input, and offline the
 * screen falls back to the Index. startWebService runs before each test, so ems is set and the
 * proxy points at it. What the service received is read from ems.stored.
 */
package nt.hindi.suvichar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nt.hindi.suvichar.dialogs.DialogLoading;
public class ContactUsTest extends AppTest {

	@Before
	public void startWebService() throws Exception {
		webService();
		// Robolectric only: appcompat's TintResources load framework drawables by class name through
		// the JVM's system class loader, outside the sandbox. The spinner that the loading dialog
		// shows, inflated once through the app's own resources, is cached for them.
		new ProgressBar(app);
	}

	/**
	 * Checks the subtitle before returning, so a failure here shows the wrong screen opened, not a
	 * wrong form.
	 */
	ActivityMain contactUs() {
		ActivityMain main = launch();
		drawer(main, 4);
		assertEquals("Contact Us", MainTest.subtitle(main));
		return main;
	}

	static EditText field(ActivityMain main, int id) {
		return (EditText) main.findViewById(id);
	}

	/**
	 * Sets all four fields before pressing send, so each call replaces the previous case's input
	 * instead of adding to it.
	 */
	static void send(ActivityMain main, String name, String email, String phone, String message) {
		field(main, R.id.contact_name).setText(name);
		field(main, R.id.contact_email_id).setText(email);
		field(main, R.id.contact_phone).setText(phone);
		field(main, R.id.contact_message).setText(message);
		click(main, R.id.contact_btn_send);
	}

	@Test
	public void aValidFormReachesTheWebServiceWithTheDeviceDetailsAndIsReset() {
		// This is the only enabled provider with a fix, so GPSTracker picks it, and its 26.9 and
		// 75.8 must reach the service.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(26.9);
		here.setLongitude(75.8);
		here.setTime(1);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ActivityMain main = contactUs();

		send(main, "Ravi Kumar", "ravi@example.com", "9876543210", "सुंदर सुविचार");
		// The loading dialog is captured while the send is still running, so the later check can
		// show it was dismissed by the time the toast appeared.
		DialogLoading loading = (DialogLoading) ShadowDialog.getLatestDialog();
		await(() -> toast() != null);
		assertEquals(string(R.string.contact_msg_send_success), toast());
		assertTrue(!loading.isShowing());
		assertEquals("", field(main, R.id.contact_name).getText().toString());
		assertEquals("", field(main, R.id.contact_message).getText().toString());

		// The service records each call as a map of its method and parameters. The form's values
		// arrive as typed, beside fixed fields and the version and location, each with its label
		// prefix.
		Map<String, String> contact = ems.stored.get(0);
		assertEquals("AddUserContact_detail", contact.get("method"));
		assertEquals("1", contact.get("ncat_id"));
		assertEquals("Ravi Kumar", contact.get("con_name"));
		assertEquals("ravi@example.com", contact.get("con_email"));
		assertEquals("9876543210", contact.get("con_phone"));
		assertEquals("सुंदर सुविचार", contact.get("con_message"));
		assertEquals("Android", contact.get("con_type"));
		assertEquals("Version Name: 1.0(Version Code: 1)", contact.get("con_app_version"));
		assertEquals("Lat: 26.9", contact.get("con_latitude"));
		assertEquals("Lng: 75.8", contact.get("con_longitude"));
	}

	@Test
	public void eachFieldCheckStopsAtItsFieldAndSendsNothing() {
		ActivityMain main = contactUs();
		// Each row holds name, email, phone, message, the field that must get the error, and the
		// error text. Every row is valid up to the field it breaks, so the named field is the
		// first check to fail; in the second row, for example, the name contains a digit.
		Object[][] cases = {
				{ "", "ravi@example.com", "9876543210", "hello", R.id.contact_name, R.string.contact_msg_name },
				{ "Ravi 2", "ravi@example.com", "9876543210", "hello", R.id.contact_name, R.string.contact_msg_name_validate },
				{ "Ravi", "", "9876543210", "hello", R.id.contact_email_id, R.string.contact_msg_email },
				{ "Ravi", "ravi@example", "9876543210", "hello", R.id.contact_email_id, R.string.contact_msg_valid_email },
				{ "Ravi", "ravi@example.com", "", "hello", R.id.contact_phone, R.string.contact_msg_mobile },
				{ "Ravi", "ravi@example.com", "98765", "hello", R.id.contact_phone, R.string.contact_msg_valid_phone },
				{ "Ravi", "ravi@example.com", "9876543210", " ", R.id.contact_message, R.string.contact_msg_message } };
		for (Object[] c : cases) {
			send(main, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
			EditText stopped = field(main, (Integer) c[4]);
			// getError returns a CharSequence, hence String.valueOf; if no error were set, it
			// would become the text "null" and fail the comparison.
			assertEquals(string((Integer) c[5]), String.valueOf(stopped.getError()));
			assertTrue(stopped.hasFocus());
		}
		// No loading dialog appeared and nothing was stored, so validation finished before any
		// network call.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(ems.stored.isEmpty());

		// Reset empties the fields and puts the focus back on the name field.
		click(main, R.id.contact_btn_reset);
		assertEquals("", field(main, R.id.contact_phone).getText().toString());
		assertTrue(field(main, R.id.contact_name).hasFocus());
	}

	@Test
	public void anUnreachableWebServiceIsReportedAsFailureAndTheFormKept() throws Exception {
		ActivityMain main = contactUs();
		// The service is stopped while the proxy still points at its port, so the send cannot
		// connect.
		ems.stop();
		send(main, "Ravi Kumar", "ravi@example.com", "9876543210", "hello");
		await(() -> toast() != null);
		assertEquals(string(R.string.contact_msg_send_fail), toast());
		assertEquals("Ravi Kumar", field(main, R.id.contact_name).getText().toString());
	}

	@Test
	public void offlineContactUsFallsBackToTheIndexAndTheFormSendsNothing() {
		ActivityMain main = contactUs();
		// Connectivity is lost after the form is open. Send then gives the no-internet toast, and
		// choosing the row again lands on Index instead of the form.
		offline();
		send(main, "Ravi Kumar", "ravi@example.com", "9876543210", "hello");
		assertEquals(string(R.string.msg_no_internet), toast());

		drawer(main, 4);
		assertEquals("Index", MainTest.subtitle(main));
		assertTrue(ems.stored.isEmpty());
	}
}
