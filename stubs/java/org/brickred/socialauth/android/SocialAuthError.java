// Stand-in for socialauth-android (not served here): only the members this project calls.
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {
	public SocialAuthError(String message) {
		super(message);
	}
}
