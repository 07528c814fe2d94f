/*
 * Robolectric tests of ActivitySplash. The first launch fills the quote database, records today's
 * date and hands over to ActivityMain after a delay. A later launch reshuffles the quote order
 * when the stored date is seven days old, but not six. Dates go through daysAgo so they match the
 * dd/MM/yyyy text that CommonClass keeps, and idle and await advance the looper or wait for the
 * background reshuffle before the started intent is read.
 */
package nt.hindi.suvichar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nt.hindi.suvichar.miscellaneous.CommonClass;

public class SplashTest extends AppTest {

	/**
	 * Calendar.add rolls the month and year as needed, so going back across a month boundary still
	 * gives a valid dd/MM/yyyy text.
	 */
	static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
	}

	@Test
	public void firstLaunchDecryptsTheDatabaseStoresTodayAndOpensMainAfterTwoSeconds() {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();

		// Fifteen quotes, four categories and fifteen random entries must all exist right after
		// the first setup.
		assertEquals(15, db.getCount());
		assertEquals(4, db.getCategoryCount());
		assertEquals(15, db.getRandomCount());
		assertEquals(daysAgo(0), new CommonClass(app, splash).getDatabaseUpdateStatus());

		// No start at 1500 ms but one by 2500 ms pins the hand-over between the two.
		idle(1500);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		idle(1000);
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		assertEquals("page_splash", main.getStringExtra("page"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aLaunchSevenDaysAfterTheStoredDateReshufflesTheQuotesSixDaysDoesNot() {
		// A first launch that runs to the end fills the database and stores a date, so the
		// launches below take the update path.
		Robolectric.buildActivity(ActivitySplash.class).setup();
		idle(3000);
		shadowOf(app).clearNextStartedActivities();
		// Every index is zeroed so that a reshuffle shows up as changed values and a skipped one
		// as zeros left in place.
		for (int id : db.getAllID()) {
			db.editDatabase(id, 0);
		}
		CommonClass cc = new CommonClass(app, null);

		cc.setDatabaseUpdateStatus(daysAgo(6));
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// At six days old no progress dialog appears, index 0 survives and the stored date stays
		// as it was.
		assertNull(ShadowDialog.getLatestDialog());
		idle(3000);
		assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, db.getDetail(1).getDetailIndex());
		assertEquals(daysAgo(6), cc.getDatabaseUpdateStatus());

		cc.setDatabaseUpdateStatus(daysAgo(7));
		ActivitySplash reshuffling = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The reshuffle runs behind the progress dialog, so the test waits for the hand-over and
		// then checks that the dialog was closed.
		await(() -> shadowOf(reshuffling).peekNextStartedActivity() != null);
		assertFalse(progress.isShowing());
		assertEquals("page_splash", shadowOf(reshuffling).getNextStartedActivity().getStringExtra("page"));
		Set<Integer> indexes = new HashSet<Integer>();
		for (int id : db.getAllID()) {
			indexes.add(db.getDetail(id).getDetailIndex());
		}
		// Fifteen distinct indexes, including 1 and 15, show that every row got its own new index,
		// and the stored date moves to today.
		assertEquals(15, indexes.size());
		assertTrue(indexes.contains(1) && indexes.contains(15));
		assertEquals(daysAgo(0), cc.getDatabaseUpdateStatus());
	}
}
