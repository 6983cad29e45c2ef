package bridetec.solution.eWall;

import android.app.Application;
import android.location.Location;

/**
 * L'Application dell'app: posizione del dispositivo e utente loggato.
 * Il costruttore non fa nulla: FragmentHome e MappaActivity ne creano un'istanza provvisoria.
 */
public class GlobalVariable extends Application {

	private GPSTracker gps;

	// Posizione attuale come testo, null finché non c'è
	public String getLat() {
		Location location = posizione();
		return location == null ? null : String.valueOf(location.getLatitude());
	}

	public String getLong() {
		Location location = posizione();
		return location == null ? null : String.valueOf(location.getLongitude());
	}

	private synchronized Location posizione() {
		if (gps == null) {
			gps = new GPSTracker(this);
		}
		return gps.getLocation();
	}

	// Id dell'utente salvato da Userlogin, "0" se nessuno è loggato
	public String getIdUtente() {
		return getSharedPreferences("login", MODE_PRIVATE).getString("idutente", "0");
	}

	public boolean checklogin() {
		return !getIdUtente().equals("0");
	}
}
