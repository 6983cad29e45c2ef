package bridetec.solution.eWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import bridetec.solution.EmotioneWall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoginTest {

	/**
	 * The application object, cast so the tests can read login state through checklogin and
	 * getIdUtente.
	 */
	GlobalVariable app;
	backend.Backend backend;

	@Before
	public void setUp() {
		backend = Fixtures.backend();
		app = (GlobalVariable) RuntimeEnvironment.getApplication();
	}

	@Test
	public void settingsFromTheHomeReachLoginAndReview() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.buttonImpostazioni).performClick();
		// The intent the home started is used to build the settings screen, so it opens exactly as
		// the button launched it.
		ImpostazioniActivity settings = Robolectric.buildActivity(ImpostazioniActivity.class, next(home, ImpostazioniActivity.class)).setup().get();
		settings.findViewById(R.id.btnLogin).performClick();
		next(settings, Userlogin.class);
		settings.findViewById(R.id.btnReview).performClick();
		next(settings, ReviewActivity.class);
	}

	@Test
	public void loginKeepsTheUserId() {
		Userlogin login = login("mario");
		assertTrue(app.checklogin());
		assertEquals("1", app.getIdUtente());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loggedOutUserIsRefusedOrSentToLogin() {
		// A wrong password leaves the user logged out and keeps the login screen open.
		Userlogin login = login("sbagliata");
		assertEquals(login.getString(R.string.login_fallito), ShadowToast.getTextOfLatestToast());
		assertFalse(app.checklogin());
		assertFalse(login.isFinishing());

		// Logged out, the bacheca button shows loginNecessario and starts nothing.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.buttonBacheca).performClick();
		assertEquals(home.getString(R.string.fragment_home_loginNecessario), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
		((EditText) review.findViewById(R.id.EditTextMessage)).setText("Bella app");
		// Even with text entered, a logged-out review goes to Userlogin, finishes the review
		// screen and records nothing.
		review.findViewById(R.id.btnInvia).performClick();
		next(review, Userlogin.class);
		assertTrue(review.isFinishing());
		assertTrue(backend.reviews().isEmpty());
	}

	private static Userlogin login(String password) {
		// The email is fixed, so only the password decides whether login succeeds.
		Userlogin login = Robolectric.buildActivity(Userlogin.class).setup().get();
		((EditText) login.findViewById(R.id.EditTextEmail)).setText("mario@example.com");
		((EditText) login.findViewById(R.id.EditTextPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	private static Intent next(Activity from, Class<?> to) {
		// getNextStartedActivity consumes the intent it returns, so successive calls must follow
		// the order in which activities were started.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), started.getComponent().getClassName());
		return started;
	}
}
