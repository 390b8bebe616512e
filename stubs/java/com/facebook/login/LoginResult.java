// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook.login;

/** Only a type argument here: no login ever succeeds, so none is created. */
public final class LoginResult {
	private LoginResult() {
	}
}
