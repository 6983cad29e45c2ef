package bridetec.solution.eWall;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Posizione del dispositivo dal LocationManager. Chiede gli aggiornamenti sul main looper
 * (viene creato anche da un thread in background) così che un fix possa arrivare.
 */
public class GPSTracker implements LocationListener {

	private static final long MIN_TIME = 10000; // ms
	private static final float MIN_DISTANCE = 10; // metri

	public boolean isGPSEnabled = false;
	public boolean canGetLocation = false;
	LocationManager locationManager;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getAllProviders()) {
			locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
		}
		getLocation();
	}

	// Ultima posizione nota: GPS, altrimenti rete
	public Location getLocation() {
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		canGetLocation = location != null;
		return location;
	}

	@Override
	public void onLocationChanged(Location location) {
		// il fix diventa l'ultima posizione nota del provider, letta da getLocation
	}
}
