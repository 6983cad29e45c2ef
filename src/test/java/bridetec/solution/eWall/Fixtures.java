package bridetec.solution.eWall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import backend.Backend;
import bridetec.solution.EmotioneWall.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the backend stand-in, the device's position and id, a logged-in user, the main looper. */
final class Fixtures {

	/** The seed data's centre point. */
	static final double LAT = 45.4642, LON = 9.1900;

	private Fixtures() {
	}

	/** Fresh seed data in the backend stand-in, and a device id as a real device has. */
	static Backend backend() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		return Backend.start();
	}

	/** Gives the device a GPS fix, as the GPS would. */
	static void position(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Keeps the user id where Userlogin keeps it. */
	static void login(String idutente) {
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("idutente", idutente).commit();
	}

	/** Runs the main looper's clock forward. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (a background task has come back), 10 s at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached in 10 s");
		}
	}

	/** The launcher as Android starts it, once its home has asked for the thoughts around the position. */
	static MainActivity home() throws InterruptedException {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(2000);
		await(() -> home.findViewById(R.id.buttonLeggi).isEnabled());
		return home;
	}

	/** Does what a user does while the backend answers only after 3 s: the main thread must be free again within 1 s. */
	static void slowNetwork(Backend backend, Runnable action) {
		backend.delay(3000);
		long start = System.nanoTime();
		action.run();
		long held = (System.nanoTime() - start) / 1000000;
		backend.delay(0); // waits for an answer still being held
		assertTrue("main thread held for " + held + " ms", held < 1000);
	}
}
