/*
 * Stand-in for the Simple Facebook wrapper (com.sromku.simple.fb), which is not served: it holds the
 * configuration and passes activity results to the Facebook SDK's active session, nothing more.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

public class SimpleFacebook {

	private static SimpleFacebook mInstance;
	private static SimpleFacebookConfiguration mConfiguration;

	public static SimpleFacebook getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new SimpleFacebook();
		}
		return mInstance;
	}

	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
		mConfiguration = configuration;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
