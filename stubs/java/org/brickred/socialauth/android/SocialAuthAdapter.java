// Stand-in for socialauth-android (not served here): only the members this project calls. A sign-in
// service is not rebuilt: every sign-in succeeds as a stand-in user, and a status update goes
// nowhere but the log, answered as posted.
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

public class SocialAuthAdapter {
	public enum Provider {
		TWITTER, INSTAGRAM
	}

	private static final int HTTP_OK = 200;

	private final DialogListener dialogListener;
	private Provider signedIn;

	public SocialAuthAdapter(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	/** Nothing to set up: no provider is ever contacted. */
	public void addProvider(Provider provider, int logo) {
	}

	/** Nothing to set up: no provider is ever contacted. */
	public void addCallBack(Provider provider, String callbackUrl) {
	}

	/** Signs the stand-in user in; the listener hears it on the main thread, as after the real sign-in dialog. */
	public void authorize(Context context, Provider provider) {
		signedIn = provider;
		Bundle values = new Bundle();
		values.putString("provider", provider.name().toLowerCase(Locale.ROOT));
		new Handler(Looper.getMainLooper()).post(() -> dialogListener.onComplete(values));
	}

	/** Logs the message as the signed-in provider's post and answers HTTP 200; with nobody signed in, an error. */
	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareOption) {
		Provider provider = signedIn;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (provider == null) {
				listener.onError(new SocialAuthError("Nobody is signed in."));
			} else {
				String name = provider.name().toLowerCase(Locale.ROOT);
				Log.i("SocialAuthAdapter", "Posted on " + name + ": " + message);
				// Always 200; the real call passes on the provider's HTTP status.
				listener.onExecute(name, HTTP_OK);
			}
		});
	}
}
