package bridetec.solution.eWall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import backend.Backend;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
}
