// Stand-in for socialauth-android (not served here): only the members this project calls; it signs nobody in.
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
	void onExecute(String provider, T result);

	void onError(SocialAuthError error);
}
