// Stand-in for Google Play services ads (not served here): only the members this project calls; it loads and shows no ads.
package com.google.android.gms.ads;

public abstract class AdListener {
	/** Never called here, since no ad is ever shown to be closed. */
	public void onAdClosed() {
	}
}
