/*
 * Checks the quote screens: Index paging with first and last toasts and its resume rule, Random's
 * unread count and reset, the favourite heart on each screen and the Favourites list, and the
 * Categories list with per-writer paging. Expected texts come from db, the same database the app
 * reads. The counts assume the shipped data of 15 quotes by 4 writers.
 */
package nt.hindi.suvichar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class QuoteScreensTest extends AppTest {

	/**
	 * Returns the text of the quote at that index in db.getAllID's order, which the Index pages
	 * through.
	 */
	String quote(int index) {
		return db.getDetail(db.getAllID().get(index)).getDetail();
	}

	@Test
	public void indexPagesThroughEveryQuoteWithFirstAndLastToasts() {
		ActivityMain main = launch();
		assertEquals("1 of 15", position(main));
		assertEquals(quote(0), text(main, R.id.tvDescription));

		// Previous on the first quote only toasts and stays at 1 of 15; next on the last quote
		// behaves the same way below.
		click(main, R.id.btnPrevious);
		assertEquals(string(R.string.msg_already_first), toast());
		assertEquals("1 of 15", position(main));

		click(main, R.id.btnNext);
		assertEquals("2 of 15", position(main));
		assertEquals(quote(1), text(main, R.id.tvDescription));
		// Thirteen more steps from 2 reach 15.
		for (int i = 0; i < 13; i++) {
			click(main, R.id.btnNext);
		}
		assertEquals("15 of 15", position(main));
		click(main, R.id.btnNext);
		assertEquals(string(R.string.msg_already_last), toast());
		assertEquals("15 of 15", position(main));
		click(main, R.id.btnPrevious);
		assertEquals("14 of 15", position(main));
		assertEquals(quote(13), text(main, R.id.tvDescription));
	}

	@Test
	public void indexResumesOneStepOnInTheDirectionLastTaken() {
		ActivityMain main = launch();
		// After one next, from 1 to 2, a new activity shows 3: it resumes one step past the saved
		// place in the last direction. After a previous, from 3 to 2, it resumes at 1.
		click(main, R.id.btnNext);
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertEquals("3 of 15", position(main));
		click(main, R.id.btnPrevious);
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertEquals("1 of 15", position(main));
	}

	@Test
	public void randomShowsUnreadQuotesMarksThemReadAndCountsTheRest() {
		ActivityMain main = launch();
		drawer(main, 1);
		assertEquals("Random", MainTest.subtitle(main));
		// Random shows the unread count instead of "n of N". The quote on screen already counts as
		// read, so 14 remain, and there is no previous button.
		assertEquals("Remaining Suvichar", text(main, R.id.tvPosition));
		assertEquals(" 14", text(main, R.id.tvTotalPosition));
		assertEquals(14, db.getRandomCount());
		assertFalse(shown(main, R.id.btnPrevious));

		String first = text(main, R.id.tvDescription);
		click(main, R.id.btnNext);
		assertEquals(" 13", text(main, R.id.tvTotalPosition));
		assertFalse(first.equals(text(main, R.id.tvDescription)));
	}

	@Test
	public void whenEveryRandomQuoteIsReadTheDrawerOffersToStartAgainAtTheIndex() {
		ActivityMain main = launch();
		drawer(main, 1);
		// Fourteen nexts read the rest, leaving 0; one more next only toasts.
		for (int i = 0; i < 14; i++) {
			click(main, R.id.btnNext);
		}
		assertEquals(" 0", text(main, R.id.tvTotalPosition));
		assertEquals(0, db.getRandomCount());
		click(main, R.id.btnNext);
		assertEquals(string(R.string.msg_already_last), toast());

		drawer(main, 1);
		// With nothing unread, the Random row shows a dialog. Confirming marks all 15 unread again
		// and opens the Index, which resumes one past its last place, here 2 of 15.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.msg_no_found), shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(15, db.getRandomCount());
		assertEquals("Index", MainTest.subtitle(main));
		assertEquals("2 of 15", position(main));
	}

	@Test
	public void theHeartTogglesAndSavesTheFavouriteOnEveryQuoteScreen() {
		ActivityMain main = launch();
		click(main, R.id.btnFavourite);
		assertTrue(main.findViewById(R.id.btnFavourite).isSelected());
		assertEquals(string(R.string.msg_favourite_added), toast());
		assertEquals(1, db.getFavouriteCount());
		click(main, R.id.btnFavourite);
		assertFalse(main.findViewById(R.id.btnFavourite).isSelected());
		assertEquals(string(R.string.msg_favourite_remove), toast());
		assertEquals(0, db.getFavouriteCount());

		drawer(main, 1);
		click(main, R.id.btnFavourite);
		assertTrue(main.findViewById(R.id.btnFavourite).isSelected());
		// another writer's quote than the random one
		String writer = text(main, R.id.tvCategoryTitle);
		drawer(main, 3);
		// Picks the second writer's row, or the third if the random quote is by that writer, so
		// this favourite differs from the one already saved.
		category(main, writer.equals("चाणक्य") ? 2 : 1);
		click(main, R.id.btnFavourite);
		assertEquals(2, db.getFavouriteCount());

		drawer(main, 2);
		assertEquals("Favourites", MainTest.subtitle(main));
		// Both favourites are listed, and the heart starts selected because each entry is a
		// favourite.
		assertEquals("1 of 2", position(main));
		assertTrue(main.findViewById(R.id.btnFavourite).isSelected());
		click(main, R.id.btnNext);
		assertEquals("2 of 2", position(main));
		click(main, R.id.btnNext);
		assertEquals(string(R.string.msg_already_last), toast());
	}

	@Test
	public void withNoFavouritesTheDrawerShowsADialogAndTheScreenFallsBackToTheIndex() {
		ActivityMain main = launch();
		drawer(main, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.msg_no_favourite), shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals("Index", MainTest.subtitle(main));

		// Places the favourites fragment directly, skipping the drawer's check. With none saved it
		// toasts and replaces itself with the Index, at 2 of 15.
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, new FragmentFavoriteDescription(main, app)).commit();
		idle(100);
		assertEquals(string(R.string.msg_no_favourite), toast());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentDescription);
		assertEquals("2 of 15", position(main));
	}

	/**
	 * Clicks a row of the writers list by position, the same way drawer clicks the drawer.
	 */
	static void category(ActivityMain main, int position) {
		ListView list = (ListView) main.findViewById(R.id.listCategory);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(100);
	}

	@Test
	public void categoriesNumberTheWritersAndBrowseOneKeepingItsPlace() {
		ActivityMain main = launch();
		drawer(main, 3);
		ListView list = (ListView) main.findViewById(R.id.listCategory);
		assertEquals(4, list.getAdapter().getCount());
		// Each row shows its 1-based number before the writer's name.
		assertEquals("2. चाणक्य", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

		category(main, 1);
		assertEquals("चाणक्य", text(main, R.id.tvCategoryTitle));
		assertEquals("1 of 3", position(main));
		click(main, R.id.btnNext);
		click(main, R.id.btnNext);
		assertEquals("3 of 3", position(main));
		click(main, R.id.btnNext);
		assertEquals(string(R.string.msg_already_last), toast());

		// Switching to another writer and back resumes the first writer at its last place, 3 of 3.
		drawer(main, 3);
		category(main, 0);
		assertEquals("कबीर दास", text(main, R.id.tvCategoryTitle));
		assertEquals("1 of 5", position(main));
		drawer(main, 3);
		category(main, 1);
		assertEquals("3 of 3", position(main));
	}
}
