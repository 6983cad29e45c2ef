/*
 * Stand-in for Google's GCM client library (com.google.android.gcm, gcm.jar), which is not served.
 * Only the members the app calls. Google's push service is not rebuilt: register sends the registration
 * request as an intent that nothing answers here; the answer and the messages reach the app's receiver
 * as the service would send them. The ids are kept in SharedPreferences.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	// The real library checks for Google's services framework, which this host does not have
	public static void checkDevice(Context context) {
	}

	// The real library checks the manifest entries Google's service needs; nothing uses them here
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	// "" when there is none
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	// Returns the id that was kept
	static String clearRegistrationId(Context context) {
		String old = getRegistrationId(context);
		setRegistrationId(context, "");
		return old;
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
