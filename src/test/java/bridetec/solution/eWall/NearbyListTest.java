/*
 * Covers PensieriviciniActivity, the list of nearby thoughts. Opened from the home's read button,
 * the list first shows the count from the "pensieri_attorno" file the home wrote. It refreshes
 * once it becomes visible. Tapping a row shows that thought alone until the back button returns to
 * the list. The radius seek bar recounts and filters rows the same way the home's seek bar does.
 * openWithFile seeds that file directly to check the large-count "K" format and the placeholder
 * row shown when there are no thoughts.
 */
package bridetec.solution.eWall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.Backend;
import bridetec.solution.EmotioneWall.R;

import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NearbyListTest {

	/**
	 * Built per test so the refresh can be run under a slowed backend.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = Fixtures.backend();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void readButtonOpensTheHomesListReadsOneThoughtRefreshesAndRecountsByRadius() throws Exception {
		Fixtures.position(Fixtures.LAT, Fixtures.LON);
		MainActivity home = Fixtures.home();
		home.findViewById(R.id.buttonLeggi).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(PensieriviciniActivity.class.getName(), started.getComponent().getClassName());
		// Only created, not started, so the count on screen comes from the home's file alone,
		// before the refresh that resume triggers.
		ActivityController<PensieriviciniActivity> controller = Robolectric.buildActivity(PensieriviciniActivity.class, started).create();
		PensieriviciniActivity list = controller.get();
		View screen = list.getWindow().getDecorView();
		assertEquals("3", text(screen, R.id.messagenum)); // from the home's file, before any refresh
		controller.start().resume().visible();
		// The refresh_avvenuto toast marks the end of the refresh that starts with resume.
		Fixtures.await(() -> list.getString(R.string.refresh_avvenuto).equals(ShadowToast.getTextOfLatestToast()));
		ListView rows = list.findViewById(R.id.Pensierivicini_list);
		// Tapping row 0 hides the list and fills the selected-thought views. buttonIndietro
		// reverses this and hides Pensiero_inlist again.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(View.GONE, rows.getVisibility());
		assertEquals("Che bella giornata in piazza", text(screen, R.id.Pensiero_selez));
		assertEquals("Mario Rossi", text(screen, R.id.user_Pensiero_selez));
		list.findViewById(R.id.buttonIndietro).performClick();
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.Pensiero_inlist).getVisibility());
		// Walked north: within 500 m now only thoughts 4 and 3.
		Fixtures.position(45.4720, Fixtures.LON);
		// The refresh runs under a slowed backend. From the new position only 2 thoughts fall
		// within the default radius.
		Fixtures.slowNetwork(backend, () -> shadowOf(list).clickMenuItem(R.id.menu_refresh));
		Fixtures.await(() -> "2".equals(text(screen, R.id.messagenum)));
		SeekBar radius = list.findViewById(R.id.raggio_pensieri);
		// Progress 1000 gives 1100 m, which takes in all 4 thoughts. The adapter also holds 4
		// rows, so the seek bar filters the rows as well as the counter.
		radius.setProgress(1000);
		shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
		assertEquals("4", text(screen, R.id.messagenum));
		assertEquals("1100 mt", text(screen, R.id.raggioMetri));
		assertEquals(4, rows.getAdapter().getCount());
	}

	/**
	 * Writes json as the whole "pensieri_attorno" file, then only creates the activity, so that
	 * file is the list's sole source of data.
	 */
	private static PensieriviciniActivity openWithFile(String json) throws Exception {
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("pensieri_attorno", Context.MODE_PRIVATE)) {
			out.write(json.getBytes());
		}
		return Robolectric.buildActivity(PensieriviciniActivity.class).create().get();
	}

	@Test
	public void overA999ThoughtsCountsInKAndNoThoughtsGivesOneRowThatOpensWriting() throws Exception {
		String row = "{\"messaggio\":\"qui\",\"voto\":\"0\",\"voto+\":\"0\",\"voto-\":\"0\",\"username\":\"Mario Rossi\",\"idutente\":\"1\","
				+ "\"idmess\":\"1\",\"salva\":\"0\",\"colore\":\"0\",\"data\":\"2026-01-01 10:00\",\"idfacebook\":\"0\",\"indirizzo\":\"\","
				+ "\"distanza\":\"0.100\",\"latitudine\":\"45.4651\",\"longitudine\":\"9.19\",\"commenti\":\"0\",\"temp\":\"0\",\"immagine\":\"0\",\"tipo\":\"0\"}";
		// 1500 identical rows: counts above 999 are shown in thousands with one decimal, so 1500 /
		// 1000 gives "1.5K".
		PensieriviciniActivity many = openWithFile("[" + String.join(",", Collections.nCopies(1500, row)) + "]");
		assertEquals("1.5K", text(many.getWindow().getDecorView(), R.id.messagenum));

		// A file holding "0" yields a single placeholder row signed "eWall" with the no-thoughts
		// text. Tapping it opens WriteMessage.
		PensieriviciniActivity none = openWithFile("0");
		ListView rows = none.findViewById(R.id.Pensierivicini_list);
		assertEquals(1, rows.getAdapter().getCount());
		View only = rows.getAdapter().getView(0, null, rows);
		assertEquals("eWall", text(only, R.id.riga_username_pensiero));
		assertEquals(none.getString(R.string.activity_pensierivicini_nopensieri), text(only, R.id.riga_pens));
		rows.performItemClick(only, 0, 0);
		assertEquals(WriteMessage.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
	}
}
