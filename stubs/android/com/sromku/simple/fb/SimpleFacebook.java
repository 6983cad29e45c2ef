/*
 * Stand-in for the Simple Facebook wrapper (com.sromku.simple.fb), which is not served: it holds the
 * configuration; SetMessage hands activity results to the Facebook SDK's session itself, so this takes them and does nothing.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;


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
	}
}
