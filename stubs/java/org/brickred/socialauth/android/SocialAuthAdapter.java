// Stand-in for socialauth-android (not served here): only the members this project calls; it signs nobody in.
package org.brickred.socialauth.android;

import android.content.Context;

public class SocialAuthAdapter {
	public enum Provider {
		TWITTER, INSTAGRAM
	}

	private final DialogListener dialogListener;

	public SocialAuthAdapter(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	/** Nothing to set up: no provider is ever contacted. */
	public void addProvider(Provider provider, int logo) {
	}

	/** Nothing to set up: no provider is ever contacted. */
	public void addCallBack(Provider provider, String callbackUrl) {
	}

	/** Signs nobody in: reports an error to the adapter's DialogListener. */
	public void authorize(Context context, Provider provider) {
		if (dialogListener != null) {
			dialogListener.onError(new SocialAuthError("Sign-in with " + provider + " is not available in this build."));
		}
	}

	/** Posts nothing: reports an error to the given listener. */
	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareOption) {
		if (listener != null) {
			listener.onError(new SocialAuthError("Posting is not available in this build."));
		}
	}
}
