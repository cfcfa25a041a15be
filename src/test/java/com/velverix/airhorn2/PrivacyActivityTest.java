/*
 * Follows the privacy menu item from the main activity to the privacy screen. It then checks that
 * the screen's WebView loads the bundled privacy.html asset and that this asset contains the
 * policy heading.
 */
package com.velverix.airhorn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
	@Test
	public void thePrivacyMenuItemShowsTheBundledPolicy() throws Exception {
		AirHorn main = Robolectric.buildActivity(AirHorn.class).setup().get();
		// The menu click only records the intent; the privacy activity has to be built separately
		// from that intent.
		shadowOf(main).clickMenuItem(R.id.item_privacy);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());

		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, started).setup().get();
		WebView page = privacy.findViewById(R.id.simpleWebView);
		// The shadow remembers the last URL passed to loadUrl, which here points into the app's
		// assets.
		assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());
		// Reads the same asset directly, and try-with-resources closes the stream even when the
		// assertion fails.
		try (InputStream asset = privacy.getAssets().open("privacy.html")) {
			assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy policy"));
		}
	}
}
