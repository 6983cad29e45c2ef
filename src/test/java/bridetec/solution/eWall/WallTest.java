/*
 * Drives the wall screen under Robolectric. The home screen's wall button starts Bacheca, which
 * should list two thoughts in a fixed order. Tapping the row without a photo opens nothing, and
 * tapping the row with one starts ShowImage. The test waits for that picture and checks that the
 * home menu item leads back to Bacheca. Each activity is built from the intent the previous one
 * started, so the steps must run in this order.
 */
package bridetec.solution.eWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import bridetec.solution.EmotioneWall.R;
import bridetec.solution.eWall.TouchImage.TouchImageView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallTest {

	@Test
	public void wallListsOwnAndSavedThoughtsAndOpensThePhotoWhoseHomeComesBack() throws Exception {
		Fixtures.backend();
		Fixtures.login("1");
		// setup() takes the activity through create, start and resume, so its buttons are wired
		// before the click below.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.buttonBacheca).performClick();
		// getNextStartedActivity also takes the intent off the shadow's queue, so later calls see
		// only intents started afterwards.
		Bacheca wall = Robolectric.buildActivity(Bacheca.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView rows = wall.findViewById(R.id.bacheca_list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Che bella giornata in piazza", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("messaggio"));
		assertEquals("Il tramonto dal tetto", ((Map<?, ?>) rows.getAdapter().getItem(1)).get("messaggio"));
		rows.performItemClick(null, 0, 0); // no photo: nothing opens
		assertNull(shadowOf(wall).getNextStartedActivity());
		rows.performItemClick(null, 1, 1);
		Intent photo = shadowOf(wall).getNextStartedActivity();
		// The URL is the service base string plus foto/<idmess>.jpg, so the second row's thought,
		// id 2, gives foto/2.jpg.
		assertEquals(wall.getString(R.string.url_service) + "foto/2.jpg", photo.getStringExtra("url_image"));
		assertEquals("1", photo.getStringExtra("image_from"));
		ShowImage show = Robolectric.buildActivity(ShowImage.class, photo).setup().get();
		TouchImageView image = show.findViewById(R.id.imageView);
		// The test polls for a drawable before checking visibility, because the visibility checks
		// hold only once the picture has loaded.
		Fixtures.await(() -> image.getDrawable() != null);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.image_progress).getVisibility());
		shadowOf(show).clickMenuItem(android.R.id.home);
		assertEquals(Bacheca.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
	}
}
