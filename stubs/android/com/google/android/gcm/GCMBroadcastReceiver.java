/*
 * Stand-in for Google's GCM client library (com.google.android.gcm, gcm.jar), which is not served:
 * the receiver that passes the push service's intents on to the app's GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
