/*
 * Checks ActivityMain's drawer and shell: the eight rows with counters on the first four, counters
 * refreshed and the selection kept when the drawer reopens, About Us, Rate Us and More Apps,
 * recreation, ads and analytics. The ads and analytics checks read the app's log output under the
 * Ads and Analytics tags, through logs and interstitials. Every test begins with launch, so the
 * splash screen has already run.
 */
package nt.hindi.suvichar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

public class MainTest extends AppTest {

	/**
	 * Builds a fresh row from the adapter instead of reading one on screen. It works with the
	 * drawer closed and reflects the adapter's data at that moment.
	 */
	static View row(ActivityMain main, int position) {
		ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
		return list.getAdapter().getView(position, null, list);
	}

	static String subtitle(ActivityMain main) {
		return main.getSupportActionBar().getSubtitle().toString();
	}

	@Test
	public void drawerListsEightItemsWithCountersOnTheFirstFour() {
		ActivityMain main = launch();
		String[] titles = app.getResources().getStringArray(R.array.strDrawerItem);
		// Launch values for rows 0 to 3, matching counts checked elsewhere: 15 quotes, 0
		// favourites and 4 writers.
		String[] counters = { "15", "15", "0", "4" };

		assertEquals(8, ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			TextView counter = (TextView) row(main, i).findViewById(R.id.counter);
			assertEquals(titles[i], ((TextView) row(main, i).findViewById(R.id.title)).getText().toString());
			// Rows 0 to 3 must show their counter, and rows 4 to 7 must hide it.
			assertEquals(i < 4, counter.getVisibility() == View.VISIBLE);
			if (i < 4) {
				assertEquals(counters[i], counter.getText().toString());
			}
		}
		assertEquals("Hindi Suvichar", main.getSupportActionBar().getTitle().toString());
		assertEquals("Index", subtitle(main));
	}

	@Test
	public void openingTheDrawerRefreshesCountersAndRestoresTheChosenRowAndSubtitle() {
		ActivityMain main = launch();
		click(main, R.id.btnFavourite);
		drawer(main, 3);
		assertEquals("Categories", subtitle(main));

		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The drawer opens by animation. One hundred 16 ms steps, about 1.6 s, each followed by
		// computeScroll, drive the animation until the drawer reports open.
		layout.openDrawer(main.findViewById(R.id.list_slidermenu));
		for (int i = 0; i < 100; i++) {
			idle(16);
			layout.computeScroll();
		}
		assertTrue(layout.isDrawerOpen(main.findViewById(R.id.list_slidermenu)));
		// The favourite added on the Index appears in row 2's counter only after reopening. The
		// checked row and the subtitle stay on Categories.
		assertEquals("1", ((TextView) row(main, 2).findViewById(R.id.counter)).getText().toString());
		assertEquals(3, ((ListView) main.findViewById(R.id.list_slidermenu)).getCheckedItemPosition());
		assertEquals("Categories", subtitle(main));
	}

	@Test
	public void aboutUsShowsTheAppAndItsVersion() {
		ActivityMain main = launch();
		drawer(main, 6);
		assertEquals("About Us", subtitle(main));
		assertEquals("Version 1.0", text(main, R.id.about_version));
	}

	@Test
	public void rateUsAndMoreAppsOpenTheMarketOrFallBackToIndexOffline() {
		ActivityMain main = launch();
		drawer(main, 5);
		// Rate Us opens the store page for the app's own package, and More Apps opens a store
		// search by publisher.
		assertEquals("market://details?id=nt.hindi.suvichar", started(main).getDataString());
		drawer(main, 7);
		Intent more = started(main);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:NicheTech", more.getDataString());

		// Leaving Index first makes the offline fallback to Index visible.
		drawer(main, 3);
		offline();
		drawer(main, 5);
		assertEquals(string(R.string.msg_no_internet), toast());
		assertEquals("Index", subtitle(main));
		// started returns null, so no store intent was sent while offline.
		assertEquals(null, started(main));
	}

	@Test
	public void mainRecreatedOnAnyScreenComesBackOnTheIndex() {
		launch();
		// This second ActivityMain, built without the splash's intent, is the one recreated in
		// each round.
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		click(controller.get(), R.id.btnFavourite);
		// Drawer rows to visit. A negative entry also picks the second writer, so a category's
		// quote screen gets recreated too. Whatever screen was showing, the recreated activity
		// shows the Index quote screen over all 15 quotes.
		for (int item : new int[] { 0, 1, 2, 3, -3, 4, 6 }) {
			drawer(controller.get(), Math.abs(item));
			if (item < 0) {
				QuoteScreensTest.category(controller.get(), 1);
			}
			controller.recreate();
			idle(100);
			assertEquals("Index", subtitle(controller.get()));
			assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentDescription);
			assertTrue(position(controller.get()).endsWith(" of 15"));
		}
	}

	static List<String> logs(String start) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			if (item.msg.startsWith(start)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	/**
	 * Counts the Ads log lines that begin with "interstitial request".
	 */
	static int interstitials() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			n += item.msg.startsWith("interstitial request") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void adsFindNoFillSoBannersHideInterstitialsAreAskedEveryEightySecondsAndOnBackUntilDestroyed() {
		ActivityMain main = launch();
		// With no fill the banner stays hidden, and one interstitial has been requested at start.
		assertFalse(shown(main, R.id.ads_description));
		assertEquals(1, interstitials());
		// After 80 s a second request is made, and back asks a third and finishes. After destroy,
		// 160 s would cover two more rounds, yet the count stays at 3.
		idle(80000);
		assertEquals(2, interstitials());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(3, interstitials());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
		idle(160000);
		assertEquals(3, interstitials());
	}

	@Test
	public void analyticsQueuesScreenViewsAndEventsAndDispatchesThemOnDestroy() {
		launch();
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		drawer(controller.get(), 1);

		String views = logs("queued").toString();
		assertTrue(views, views.contains("screen=Splash Screen") && views.contains("type=screenview"));
		assertTrue(views, views.contains("screen=Random Screen"));
		assertTrue(views, views.contains("category=Dashboard Screen") && views.contains("action=SideBar") && views.contains("label=Random"));
		// Screen views and the sidebar event are queued with the tracking id. They are logged as
		// dispatched only after pause, stop and destroy.
		assertTrue(views, views.contains("trackingId=UA-00000000-0"));

		controller.pause().stop().destroy();
		assertTrue(logs("dispatched").toString().contains("label=Random"));
	}
}
