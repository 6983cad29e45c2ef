package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import backend.Backend;
import bridetec.solution.EmotioneWall.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start. Android is not here: Robolectric hosts the app, and this launcher does the host's part and no more.
 * It starts the backend stand-in, gives the device a position through the location manager (the GPS stand-in),
 * launches the app's launcher activity as Android does, lets the home's timer run, waits for the home's answer and
 * prints what the home shows.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.4642);
		here.setLongitude(9.1900);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(main, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The home asks the backend on a thread of its own: wait, 10 s at most, for its answer.
		for (int i = 0; i < 200 && !home.findViewById(R.id.buttonLeggi).isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("Started " + main.getSimpleName() + " at " + here.getLatitude() + ", " + here.getLongitude());
		System.out.println("Thoughts within 500 m: " + ((TextView) home.findViewById(R.id.messagenum)).getText());
		System.out.println("Read enabled: " + home.findViewById(R.id.buttonLeggi).isEnabled());
		System.out.println("Write enabled: " + home.findViewById(R.id.buttonScrivi).isEnabled());
		System.out.println("Radius bar enabled: " + home.findViewById(R.id.raggio_pensieri).isEnabled());
	}
}
