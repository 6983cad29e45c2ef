/*
 * Sends a review from ReviewActivity, reached through the settings screen by a user logged in as
 * "1". A failed send leaves the activity open with the text still there. A successful send records
 * the text on the backend, opens the nearby list and finishes the review screen. Text that is
 * blank after trimming is refused and cleared locally without any request.
 */
package bridetec.solution.eWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import backend.Backend;
import bridetec.solution.EmotioneWall.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	private Backend backend;
	private ReviewActivity review;
	private EditText testo;

	/** A logged-in user opens the review from the settings' review button. */
	@Before
	public void setUp() {
		// Logged in before the settings screen is built, so its review button leads to
		// ReviewActivity rather than to login.
		backend = Fixtures.backend();
		Fixtures.login("1");
		ImpostazioniActivity settings = Robolectric.buildActivity(ImpostazioniActivity.class).setup().get();
		settings.findViewById(R.id.btnReview).performClick();
		review = Robolectric.buildActivity(ReviewActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		testo = review.findViewById(R.id.EditTextMessage);
	}

	@Test
	public void reviewIsSentThenTheNearbyListOpensButARefusedOneStays() throws Exception {
		// With the backend down the send fails: the problem toast appears, no activity starts and
		// the screen stays open.
		backend.down(true);
		testo.setText("Bella app");
		review.findViewById(R.id.btnInvia).performClick();
		String problem = review.getString(R.string.text_risposta_review_problem);
		Fixtures.await(() -> problem.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(review).getNextStartedActivity());
		assertFalse(review.isFinishing());

		backend.down(false);
		// The same text is sent again with the backend up. The backend then holds exactly one
		// review, so the failed attempt stored nothing.
		Fixtures.slowNetwork(backend, () -> review.findViewById(R.id.btnInvia).performClick());
		Fixtures.await(() -> review.isFinishing());
		assertEquals(List.of("Bella app"), backend.reviews());
		assertEquals(PensieriviciniActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
		assertTrue(review.isFinishing());
	}

	@Test
	public void blankReviewIsRefusedAndCleared() {
		// Spaces only count as blank: the feedbacktitle toast is shown, the field is emptied and
		// nothing reaches the backend.
		testo.setText("   ");
		review.findViewById(R.id.btnInvia).performClick();
		assertEquals(review.getString(R.string.feedbacktitle), ShadowToast.getTextOfLatestToast());
		assertEquals("", testo.getText().toString());
		assertTrue(backend.reviews().isEmpty());
		assertNull(shadowOf(review).getNextStartedActivity());
	}
}
