// Stand-in for the StartApp ad SDK's splash settings, which no registry serves here: it keeps
// what it is given and shows nothing.
package com.startapp.sdk.ads.splash;

public class SplashConfig {
	public enum Theme {
		BLAZE
	}

	private Theme theme;
	private int logo;

	public SplashConfig setTheme(Theme theme) {
		this.theme = theme;
		return this;
	}

	public SplashConfig setLogo(int logo) {
		this.logo = logo;
		return this;
	}
}
