// Stand-in for the StartApp ad SDK's splash settings, which no registry serves here: the splash
// stand-in shows nothing, so the settings are only taken and handed back.
package com.startapp.sdk.ads.splash;

public class SplashConfig {
	public enum Theme {
		BLAZE
	}

	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setLogo(int logo) {
		return this;
	}
}
