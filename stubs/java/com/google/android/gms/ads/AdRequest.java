// Stand-in for Google Play services ads (not served here): only the members this project calls; it loads and shows no ads.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
