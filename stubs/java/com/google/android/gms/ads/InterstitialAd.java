// Stand-in for Google Play services ads (not served here): only the members this project calls; it loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		// A second call replaces it; the SDK throws.
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Loads nothing. */
	public void loadAd(AdRequest request) {
	}

	/** Shows nothing, as nothing was loaded; the listener is not called. */
	public void show() {
	}
}
