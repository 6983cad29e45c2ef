/*
 * Exercises the home screen, a MainActivity holding a FragmentHome in its fragment container,
 * against the backend that setUp builds through Fixtures. Each test either sets a position with
 * Fixtures.position or leaves it unset, then builds the activity. Before reading anything it runs
 * the main looper with Fixtures.idle or polls with Fixtures.await. It then checks views, toasts,
 * dialogs and the "pensieri_attorno" file the home writes. The helpers at the bottom read a
 * TextView's text, read that file, read the latest dialog's title, and press a dialog button.
 */
package bridetec.solution.eWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.Backend;

import bridetec.solution.EmotioneWall.R;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Kept per test so individual tests can slow the backend or take it down after the activity is
	 * built.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = Fixtures.backend();
	}

	@Test
	public void homeCountsThoughtsWithin500mOnceThePositionIsKnown() throws Exception {
		Fixtures.position(Fixtures.LAT, Fixtures.LON);
		MainActivity home = Fixtures.home();
		// The counter shows 3 while the saved JSON array holds 4 entries. The file keeps every
		// fetched thought, and only the on-screen count is limited to the radius.
		assertEquals("3", text(home, R.id.messagenum));
		assertTrue(home.findViewById(R.id.buttonLeggi).isEnabled());
		assertTrue(home.findViewById(R.id.raggio_pensieri).isEnabled());
		assertEquals(4, new JSONArray(saved(home)).length());
	}

	@Test
	public void noThoughtNearShows0AndWrites0() throws Exception {
		// A position away from Fixtures.LAT/LON. With nothing nearby, the file holds the plain
		// text "0" rather than a JSON array, and the read button still stays enabled.
		Fixtures.position(41.9028, 12.4964);
		MainActivity home = Fixtures.home();
		assertEquals("0", saved(home));
		assertEquals("0", text(home, R.id.messagenum));
		assertTrue(home.findViewById(R.id.buttonLeggi).isEnabled());
	}

	@Test
	public void seekBarRecountsWithinProgressPlus100m() throws Exception {
		Fixtures.position(Fixtures.LAT, Fixtures.LON);
		MainActivity home = Fixtures.home();
		SeekBar bar = home.findViewById(R.id.raggio_pensieri);
		// The radius label is progress plus 100, so progress 1000 gives "1100 mt" and takes in all
		// 4 thoughts, while progress 0 gives "100 mt" and takes in none.
		bar.setProgress(1000);
		// setProgress alone does not recount. The recount happens in onStopTrackingTouch, so the
		// listener is called directly, as the end of a drag would call it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("1100 mt", text(home, R.id.raggioMetri));
		assertEquals("4", text(home, R.id.messagenum));
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("100 mt", text(home, R.id.raggioMetri));
		assertEquals("0", text(home, R.id.messagenum));
	}

	@Test
	public void aSlowOrFailingBackendLeavesTheHomeFreeAndSaysTheConnectionIsMissing() throws Exception {
		Fixtures.position(Fixtures.LAT, Fixtures.LON);
		// Built without Fixtures.home so the backend can be slowed after setup. The count must
		// still reach 3 while requests are delayed.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.slowNetwork(backend, () -> Fixtures.idle(2000));
		Fixtures.await(() -> "3".equals(text(home, R.id.messagenum)));
		// Second half: with the backend down, a fresh home must show the no-wifi toast and leave
		// the read button disabled.
		backend.down(true);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.idle(2000);
		Fixtures.await(() -> offline.getString(R.string.fragment_home_nowifi).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(offline.findViewById(R.id.buttonLeggi).isEnabled());
	}

	@Test
	public void thePositionPollStopsWithTheScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentHome fragment = (FragmentHome) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		Fixtures.idle(2000);
		// After 2 s the fragment's count is 1. After teardown and 4 more seconds it is still 1,
		// which shows the position poll does not outlive the activity.
		assertEquals(1, fragment.count);
		controller.pause().stop().destroy();
		Fixtures.idle(4000);
		assertEquals(1, fragment.count);
	}

	@Test
	public void noPositionAsksForLocationAndRetriesOnReturn() throws Exception {
		// No position is set here, so after 10 s the home shows the position-missing dialog.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.idle(10000);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.text_posizione_assente_title), title());
		click(asked, AlertDialog.BUTTON_POSITIVE); // No
		assertFalse(asked.isShowing());
		// Dismissing with "No" does not end the retries: another 10 s brings a new dialog
		// instance.
		Fixtures.idle(10000);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(asked, again);
		click(again, AlertDialog.BUTTON_NEGATIVE); // Attiva
		IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// The mask keeps only the low 16 bits of the request code, so any bits the activity adds
		// above them to route the result to the fragment are ignored.
		assertEquals(185, settings.requestCode & 0xffff);
		Fixtures.position(Fixtures.LAT, Fixtures.LON);
		// A position is now available, so delivering the settings result makes the fragment retry.
		// The wait ends once pos is set and the count reads 3.
		shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
		Fixtures.idle(3000);
		FragmentHome fragment = (FragmentHome) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		Fixtures.await(() -> fragment.pos != null && "3".equals(text(home, R.id.messagenum)));
	}

	@Test
	public void positionLookupWithoutFixOffersRetryOrGpsSettings() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentHome fragment = (FragmentHome) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The result is fed straight to the fragment with no position set. The fragment then
		// offers the retry dialog; pressing "Riprova" with GPS switched off leads to the
		// position-missing dialog.
		fragment.onActivityResult(185, Activity.RESULT_OK, null);
		Fixtures.idle(3000);
		String retry = home.getString(R.string.getposition_title);
		Fixtures.await(() -> retry.equals(title()));
		shadowOf(home.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE); // Riprova
		String off = home.getString(R.string.text_posizione_assente_title);
		Fixtures.await(() -> off.equals(title()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String saved(Activity a) throws Exception {
		// The file lives in the app's private files directory, the same one NearbyListTest writes
		// to.
		try (FileInputStream in = a.openFileInput("pensieri_attorno")) {
			return new String(in.readAllBytes());
		}
	}

	private static String title() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no dialog has been shown, so await can poll before the first one
		// appears.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// idle(0) runs the main-thread work the click posted before the caller makes its
		// assertions.
		Fixtures.idle(0);
	}
}
