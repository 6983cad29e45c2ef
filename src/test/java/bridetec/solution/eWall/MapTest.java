/*
 * Opens the world map from the home menu and checks what MappaActivity does with it. The activity
 * loads the map URL for the given position into its WebView. It then cycles through the four
 * fetched thoughts every 8 seconds, newest first, and stops cycling once the activity is finished
 * and destroyed. The same Fixtures backend and position serve both screens, and the feed is
 * followed by advancing the main looper in 8-second steps.
 */
package bridetec.solution.eWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;
import bridetec.solution.EmotioneWall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void worldMapFromTheMenuRotatesTheFeedEvery8sUntilItCloses() throws Exception {
		Backend backend = Fixtures.backend();
		Fixtures.position(Fixtures.LAT, Fixtures.LON);
		MainActivity home = Fixtures.home();
		shadowOf(home).clickMenuItem(R.id.menu_mappa);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(MappaActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<MappaActivity> controller = Robolectric.buildActivity(MappaActivity.class, started);
		// setup runs while the backend is slowed, so the lists are filled only after the activity
		// is already up.
		Fixtures.slowNetwork(backend, () -> controller.setup());
		MappaActivity map = controller.get();
		// Waits until all 4 thoughts near the position are in ListMessage, since the feed only
		// starts turning once the lists are filled.
		Fixtures.await(() -> map.ListMessage.size() == 4);
		Thread.sleep(100); // the feed starts turning right after the lists are filled
		Fixtures.idle(0);
		// The coordinates are appended as given, so 9.19 stays "9.19" here, unlike the
		// four-decimal form in RowActionsTest's map URL.
		assertEquals(map.getString(R.string.url_service) + "mappa_mondo.php?latitudine=45.4642&longitudine=9.19",
				shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl());
		TextView message = map.findViewById(R.id.textMessaggiRandomFragment);
		TextView user = map.findViewById(R.id.userMessaggiRandomFragment);
		TextView initial = map.findViewById(R.id.myImageViewText);
		ImageView picture = map.findViewById(R.id.imageViewUser);

		Fixtures.idle(8000); // newest first: the anonymous thought
		assertEquals("Un pensiero segreto", message.getText().toString());
		assertEquals("anonimo", user.getText().toString());
		// The anonymous thought's text is black. Mario's name is drawn in #BA2330, and with no
		// Facebook id his initial "M" stands in for a photo.
		assertEquals(Color.BLACK, message.getCurrentTextColor());
		assertEquals(R.drawable.user_anonimo, shadowOf(picture.getDrawable()).getCreatedFromResId());
		Fixtures.idle(8000 * 3); // Bar Centrale, Giulia, then Mario: no Facebook, his initial
		assertEquals("Che bella giornata in piazza", message.getText().toString());
		assertEquals("Mario Rossi", user.getText().toString());
		assertEquals("M", initial.getText().toString());
		assertEquals(Color.parseColor("#BA2330"), user.getCurrentTextColor());
		Fixtures.idle(8000); // and round again
		assertEquals("Un pensiero segreto", message.getText().toString());

		// Choosing write from the menu starts WriteMessage and finishes the map.
		shadowOf(map).clickMenuItem(R.id.menu_scrivi);
		assertEquals(WriteMessage.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
		controller.pause().stop().destroy();
		// After destroy another 8 s pass with the text unchanged, so the rotation timer has
		// stopped.
		Fixtures.idle(8000); // the feed no longer turns
		assertEquals("Un pensiero segreto", message.getText().toString());
	}
}
