/*
 * Shows the privacy page bundled in the app's assets in a WebView.
 */
package com.velverix.airhorn2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		WebView simpleWebView = (WebView) findViewById(R.id.simpleWebView);
		simpleWebView.loadUrl("file:///android_asset/privacy.html");
	}
}
