/*
 * Exercises the per-row buttons of the nearby list: heart and broken-heart votes, save, the voters
 * dialog, comments, photo, map, translate and Facebook share. open logs a user in, fetches
 * thoughts through the home, opens the list from the read button and waits for its refresh. row
 * inflates a fresh view for an adapter position, and the tests click its buttons and check both
 * the row's views and the backend's records. The class comment gives which thought sits at which
 * row.
 */
package bridetec.solution.eWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bridetec.solution.EmotioneWall.R;
import bridetec.solution.eWall.TouchImage.TouchImageView;

import backend.Backend;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buttons of a row in the nearby list, thoughts 1, 2, 3 at rows 0, 1, 2. */
@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

	/**
	 * Fresh per test, so votes, saves and reviews start empty.
	 */
	private Backend backend;
	private PensieriviciniActivity list;

	@Before
	public void setUp() {
		backend = Fixtures.backend();
	}

	/** The home fetches around P and writes "pensieri_attorno"; its read button opens the list. */
	private void open(String idutente) throws InterruptedException {
		Fixtures.login(idutente);
		Fixtures.position(Fixtures.LAT, Fixtures.LON);
		MainActivity home = Fixtures.home();
		home.findViewById(R.id.buttonLeggi).performClick();
		Intent read = shadowOf(home).getNextStartedActivity();
		// Assigned here and read by row and by the tests' assertions.
		list = Robolectric.buildActivity(PensieriviciniActivity.class, read).setup().get();
		Fixtures.await(() -> list.getString(R.string.refresh_avvenuto).equals(ShadowToast.getTextOfLatestToast()));
		// Clears the refresh toast so later toast checks see only what the row actions post.
		ShadowToast.reset();
	}

	private View row(int position) {
		ListView lv = list.findViewById(R.id.Pensierivicini_list);
		// Each call inflates a new view with no convertView, bound to the adapter's current item.
		// A view kept in a local variable therefore keeps showing the state it had when it was
		// built, as updated by its own clicks.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int icon(View parent, int id) {
		// Returns the resource id the ImageView's drawable was created from, which lets the tests
		// tell the grey and red hearts apart.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void heartVotesTappingAgainCancelsBrokenHeartVotesNotMovedAndWithoutLoginAsksToLogIn() throws Exception {
		open("1");
		View r = row(1);
		Fixtures.slowNetwork(backend, () -> r.findViewById(R.id.buttonPlusTransp).performClick());
		// The backend stores votes as codes. After a heart, user 1's vote on thought 2 is "1";
		// tapping the heart again brings it back to "0"; the broken heart makes it "2".
		Fixtures.await(() -> "1".equals(backend.vote("1", "2")));
		assertEquals("1", text(r, R.id.voto_plus));
		assertEquals("emoziona 1 persone", text(r, R.id.riga_emoziona));
		assertEquals(R.drawable.cuore_red, icon(r, R.id.buttonPlus));
		ListView lv = list.findViewById(R.id.Pensierivicini_list);
		// Waits for the adapter item to hold vote "1". The second tap must see the existing vote
		// so it cancels it instead of voting again.
		Fixtures.await(() -> "1".equals(((PensieroRiga) lv.getAdapter().getItem(1)).getVoto()));
		Fixtures.slowNetwork(backend, () -> r.findViewById(R.id.buttonPlusTransp).performClick());
		Fixtures.await(() -> icon(r, R.id.buttonPlus) == R.drawable.cuore_grey);
		assertEquals("0", backend.vote("1", "2"));
		assertEquals("0", text(r, R.id.voto_plus));
		Fixtures.slowNetwork(backend, () -> r.findViewById(R.id.buttonMinusTransp).performClick());
		Fixtures.await(() -> "2".equals(backend.vote("1", "2")));
		assertEquals("1", text(r, R.id.voto_minus));
		assertEquals(R.drawable.cuore_grey_broken_full, icon(r, R.id.buttonMinus));

		// With user id "0", tapping a heart opens Userlogin and leaves the vote on thought 3 at
		// "0".
		Fixtures.login("0");
		row(2).findViewById(R.id.buttonPlusTransp).performClick();
		assertEquals(Userlogin.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", backend.vote("1", "3"));
	}

	@Test
	public void starSavesAThoughtButNotOneAlreadySavedOrOwn() throws Exception {
		open("1");
		// Row 2, thought 3, is saved and the pensieroSalvato toast appears.
		Fixtures.slowNetwork(backend, () -> row(2).findViewById(R.id.buttonSalvaTransp).performClick());
		Fixtures.await(() -> list.getString(R.string.pensieroSalvato).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.saved("1", "3"));
		ShadowToast.reset();
		// Rows 1 and 0 both get the pensieroGiaSalvato toast. The backend still has no save by
		// user 1 of thought 1.
		row(1).findViewById(R.id.buttonSalvaTransp).performClick();
		assertEquals(list.getString(R.string.pensieroGiaSalvato), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		row(0).findViewById(R.id.buttonSalvaTransp).performClick();
		assertEquals(list.getString(R.string.pensieroGiaSalvato), ShadowToast.getTextOfLatestToast());
		assertFalse(backend.saved("1", "1"));
	}

	@Test
	public void whoWasMovedListsTheVotersAndOpensAFacebookVotersPage() throws Exception {
		open("1");
		View r = row(0);
		assertEquals("emoziona 1 persone", text(r, R.id.riga_emoziona));
		// The voters dialog lists Giulia Bianchi. Tapping her row starts an ACTION_VIEW intent for
		// a Facebook profile URL ending in her id.
		Fixtures.slowNetwork(backend, () -> r.findViewById(R.id.buttonEmozionaTransp).performClick());
		Fixtures.await(() -> ShadowDialog.getLatestDialog() != null);
		ListView voters = ShadowDialog.getLatestDialog().findViewById(R.id.mipiace_list);
		View giulia = voters.getAdapter().getView(0, null, voters);
		assertEquals("Giulia Bianchi", text(giulia, R.id.riga_username));
		voters.performItemClick(giulia, 0, 0);
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.facebook.com/app_scoped_user_id/100000000000002", page.getDataString());
	}

	@Test
	public void commentsButtonShowsTheCommentsAndOneInFullButNoDialogWithoutComments() throws Exception {
		open("1");
		// Thought 2 has no comments: the button is disabled while the count is checked and
		// re-enabled afterwards, and no dialog opens.
		View none = row(1).findViewById(R.id.buttonLeggiCommenti);
		none.performClick();
		Fixtures.await(() -> none.isEnabled());
		assertNull(ShadowDialog.getLatestDialog());

		View r = row(0);
		assertEquals("1 commenti", text(r, R.id.buttonLeggiCommenti));
		Fixtures.slowNetwork(backend, () -> r.findViewById(R.id.buttonLeggiCommenti).performClick());
		Fixtures.await(() -> ShadowDialog.getLatestDialog() != null);
		ListView comments = ShadowDialog.getLatestDialog().findViewById(R.id.commenti_list);
		View comment = comments.getAdapter().getView(0, null, comments);
		assertEquals("Sono d'accordo", text(comment, R.id.riga_pens));
		// Comment rows hide the rigaCommenti area. Tapping a comment opens a dialog with its full
		// text in contenutoNotifica.
		assertEquals(View.GONE, comment.findViewById(R.id.rigaCommenti).getVisibility());
		comments.performItemClick(comment, 0, 0);
		assertEquals("Sono d'accordo", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.contenutoNotifica));
	}

	@Test
	public void imageButtonShowsTheThoughtsPhoto() throws InterruptedException {
		open("1");
		// The photo dialog shows at once. The TouchImageView only becomes visible, with a
		// drawable, once the image has loaded.
		row(1).findViewById(R.id.imageButton).performClick();
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo.isShowing());
		TouchImageView image = photo.findViewById(R.id.imageView);
		Fixtures.await(() -> image.getVisibility() == View.VISIBLE);
		assertNotNull(image.getDrawable());
	}

	@Test
	public void mapButtonShowsTheThoughtsPlace() throws Exception {
		open("1");
		row(0).findViewById(R.id.buttonMappaTransp).performClick();
		WebView map = ShadowDialog.getLatestDialog().findViewById(R.id.webview_poi);
		// Coordinates go into this URL with four decimals, so longitude 9.19 becomes "9.1900".
		assertEquals(list.getString(R.string.url_pensiero_mappa) + "latitudine=45.4651&longitudine=9.1900", shadowOf(map).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "it")
	public void translateShowsTheTextInThePhonesLanguageButKeepsItWhenTheTranslatorFails() throws InterruptedException {
		open("1");
		View r = row(0);
		r.findViewById(R.id.buttontraduci).performClick();
		assertEquals(list.getString(R.string.label_tradottoby), text(r, R.id.riga_luogo));
		Fixtures.await(() -> text(r, R.id.riga_pens).equals("[it] Che bella giornata in piazza"));

		// With the backend down, the progress indicator still goes away, but the thought's text
		// stays as it was.
		backend.down(true);
		View failed = row(1);
		failed.findViewById(R.id.buttontraduci).performClick();
		Fixtures.await(() -> failed.findViewById(R.id.splash_progress).getVisibility() == View.GONE);
		assertEquals("Il tramonto dal tetto", text(failed, R.id.riga_pens));
	}

	@Test
	public void shareNeedsAFacebookSessionThenShowsTheFeedDialog() throws Exception {
		open("1");
		row(0).findViewById(R.id.buttonCondividiTransp).performClick();
		// Without an active Facebook session, sharing only shows the login-needed toast.
		assertEquals(list.getString(R.string.PostFBlogin_necessario), ShadowToast.getTextOfLatestToast());
		AccessToken token = AccessToken.createFromExistingAccessToken("token", null, null, AccessTokenSource.WEB_VIEW, null);
		Session.openActiveSessionWithAccessToken(list, token, null);
		try {
			row(0).findViewById(R.id.buttonCondividiTransp).performClick();
			assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Clearing the active session keeps it from carrying over to tests that expect no
			// session.
			Session.setActiveSession(null);
		}
	}
}
