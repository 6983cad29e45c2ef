/*
 * Tells the eWall server about a GCM registration id: register and unregister both post regId and
 * the device's ANDROID_ID to CommonUtilities.SERVER_URL, and unregister adds unregister=1. Only an
 * HTTP 200 reply updates GCMRegistrar's registered-on-server flag and shows a message through
 * CommonUtilities.displayMessage. Any other status or exception leaves the flag unchanged.
 */
package bridetec.solution.eWall.gcm;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registra e cancella il dispositivo sul server di eWall (CommonUtilities.SERVER_URL).
 */
public final class ServerUtilities {

	public static void register(Context context, String regId) {
		if (post(context, regId, false)) {
			// Recorded only after the server has accepted the id.
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context, "Dispositivo registrato per le notifiche");
		}
	}

	public static void unregister(Context context, String regId) {
		if (post(context, regId, true)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
			CommonUtilities.displayMessage(context, "Dispositivo rimosso dalle notifiche");
		}
	}

	/**
	 * Returns true only for status 200; exceptions are logged under CommonUtilities.TAG and
	 * reported as false, so register and unregister then do nothing further.
	 */
	private static boolean post(Context context, String regId, boolean unregister) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(CommonUtilities.SERVER_URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("regId", regId));
			nameValuePairs.add(new BasicNameValuePair("deviceuid",
					Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
			if (unregister) {
				nameValuePairs.add(new BasicNameValuePair("unregister", "1"));
			}
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(request);
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (Exception e) {
			Log.e(CommonUtilities.TAG, "Server non raggiungibile: " + e.toString());
			return false;
		}
	}
}
