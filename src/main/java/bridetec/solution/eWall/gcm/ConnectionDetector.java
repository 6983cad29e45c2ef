/*
 * Reports whether the device has an active network that is connected, via ConnectivityManager;
 * false when no network is active. Reachability of a server is not tested.
 */
package bridetec.solution.eWall.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	// true se c'è una rete connessa
	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}
}
