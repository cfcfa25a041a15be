// Stand-in for the StartApp ad SDK, which no registry serves here: it shows no ad and only logs
// each call, so a run can see what the app asked for.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
	public static void init(Context context, String appId, boolean returnAds) {
		Log.i("StartApp", "init " + appId + " returnAds=" + returnAds);
	}

	public static void setUserConsent(Context context, String consentType, long timestamp,
			boolean enabled) {
		Log.i("StartApp", "setUserConsent " + consentType + "=" + enabled);
	}
}
