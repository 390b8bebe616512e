// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook;

public final class Profile {
	private Profile() {
	}

	/** Nobody is signed in, so there is no current profile. */
	public static Profile getCurrentProfile() {
		return null;
	}
}
