// Stand-in for Google Play services base (not served here): only the members this project calls.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
