/*
 * Checks writing and sending a thought or comment end to end. WriteMessage takes the text and
 * options, and SetMessage chooses single or repeating delivery and posts the thought. Each test
 * then reads the stored thought back from the backend and compares its fields. setUp gives every
 * test a backend and a fixed position, and the tests expect the new thought as id 6. Sends are
 * awaited by polling until the sending activity finishes, and only then is the backend read.
 */
package bridetec.solution.eWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.Backend;
import bridetec.solution.EmotioneWall.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteTest {

	/**
	 * Queried after sending to check what was stored; setUp sets it again for each test.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = Fixtures.backend();
		// A fixed position makes the sent coordinates known; the first test expects them as
		// 45.4642 and 9.19.
		Fixtures.position(Fixtures.LAT, Fixtures.LON);
	}

	/** WriteMessage as the intent opens it, with its text typed. */
	private static WriteMessage write(Intent intent, String testo) {
		WriteMessage write = Robolectric.buildActivity(WriteMessage.class, intent).setup().get();
		((EditText) write.findViewById(R.id.EditTextMessage)).setText(testo);
		return write;
	}

	/** SetMessage's send button, the last of its form. */
	private static void send(SetMessage set) {
		// The button is reached as the last child of chkSempre's parent, so this helper depends on
		// that layout order.
		ViewGroup form = (ViewGroup) set.findViewById(R.id.chkSempre).getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	/** Picks a date on the picker that the tapped date field opened. */
	private static void pick(SetMessage set, int id, int year, int month, int day) {
		set.findViewById(id).performClick();
		// The tapped field has just opened the dialog, so the latest dialog is that date picker.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 5 is June; the last test expects the
		// date stored as 10-6-2030.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.idle(0);
	}

	@Test
	public void homeWriteSendsASingleAnonymousColouredThoughtAndGoesHome() throws Exception {
		MainActivity home = Fixtures.home();
		home.findViewById(R.id.buttonScrivi).performClick();
		WriteMessage write = write(shadowOf(home).getNextStartedActivity(), "Perché no? È bello qui");
		// Anonymous is ticked, so the backend must store the author as "anonimo" rather than the
		// user's name.
		write.findViewById(R.id.chkAnonimo).performClick();
		write.findViewById(R.id.colore_blu).performClick();
		write.findViewById(R.id.btnInvia).performClick();
		Intent toSet = shadowOf(write).getNextStartedActivity();
		assertEquals("1", toSet.getStringExtra("setanonimo"));
		SetMessage set = Robolectric.buildActivity(SetMessage.class, toSet).setup().get();
		Fixtures.slowNetwork(backend, () -> send(set));
		Fixtures.await(() -> set.isFinishing());
		// The backend starts with five thoughts (see the count check in the last test), so the new
		// one gets id 6.
		Map<String, String> t = backend.thought("6");
		assertEquals("Perché no? È bello qui", t.get("messaggio"));
		assertEquals("1", t.get("anonimo"));
		assertEquals("anonimo", t.get("username"));
		assertEquals("1E6FBA", t.get("colore"));
		assertEquals("45.4642", t.get("latitudine"));
		assertEquals("9.19", t.get("longitudine"));
		// A thought written from the home screen has no parent, so its parentid is "0".
		assertEquals("0", t.get("parentid"));
		assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(set.isFinishing());
	}

	@Test
	public void commentWithParentIdIsSentAndGoesBackToTheList() throws Exception {
		// Logged in as user 2, so the comment must carry idutente 2.
		Fixtures.login("2");
		// With from=leggi and a pensiero id, the send button posts a comment at once, without
		// SetMessage, and the pensiero id becomes its parentid.
		Intent intent = new Intent().putExtra("from", "leggi").putExtra("pensiero", "1");
		WriteMessage write = write(intent, "Anche per me");
		Fixtures.slowNetwork(backend, () -> write.findViewById(R.id.btnInvia).performClick());
		Fixtures.await(() -> write.isFinishing());
		Map<String, String> c = backend.thought("6");
		assertEquals("Anche per me", c.get("messaggio"));
		assertEquals("1", c.get("parentid"));
		assertEquals("2", c.get("idutente"));
		assertEquals(PensieriviciniActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
		assertTrue(write.isFinishing());
	}

	@Test
	public void emptyTextAndBadRepeatDatesAreRefusedForeverNeedsOnlyAStart() throws Exception {
		// Text of only spaces counts as empty: the toast shows and no screen opens.
		WriteMessage write = write(new Intent(), "  ");
		write.findViewById(R.id.btnInvia).performClick();
		assertEquals(write.getString(R.string.scrivi_vuoto), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(write).getNextStartedActivity());
		((EditText) write.findViewById(R.id.EditTextMessage)).setText("Ogni giorno");
		write.findViewById(R.id.btnInvia).performClick();
		SetMessage set = Robolectric.buildActivity(SetMessage.class, shadowOf(write).getNextStartedActivity()).setup().get();
		set.findViewById(R.id.button_two_bis).performClick();
		send(set); // "per sempre" without a start
		assertEquals("Impostare le date nella ripetizione del messaggio", ShadowToast.getTextOfLatestToast());
		set.findViewById(R.id.chkSempre).performClick(); // with an end date
		// Start and end fall on the same day, which is refused, because the end must be strictly
		// after the start.
		pick(set, R.id.DataInizio, 2030, 5, 10);
		pick(set, R.id.DataFine, 2030, 5, 10);
		send(set);
		assertTrue(ShadowToast.showedToast("La data di fine deve essere posteriore a quella di inizio."));
		// Neither refused send reached the backend, which still holds only its five starting
		// thoughts.
		assertEquals(5, backend.thoughts().size());
		set.findViewById(R.id.button_one_bis).performClick(); // single, then repeating again: forever, the start is enough
		set.findViewById(R.id.button_two_bis).performClick();
		// Choosing repeating again re-ticks chkSempre, which was unticked above, so the start date
		// picked earlier is enough.
		assertTrue(((CheckBox) set.findViewById(R.id.chkSempre)).isChecked());
		send(set);
		Fixtures.await(() -> set.isFinishing());
		Map<String, String> t = backend.thought("6");
		assertEquals("Ogni giorno", t.get("messaggio"));
		assertEquals("1", t.get("ripetisempre"));
		assertEquals("10-6-2030", t.get("datainizio"));
		// A forever repeat sends an empty end date, even though an end date was picked earlier.
		assertEquals("", t.get("datafine"));
		assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}
}
