// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {
	private AccessToken() {
	}

	/** Nobody is signed in, so there is no token. */
	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public Set<String> getPermissions() {
		// Always empty, where the SDK lists the permissions granted to the token.
		return Collections.emptySet();
	}
}
