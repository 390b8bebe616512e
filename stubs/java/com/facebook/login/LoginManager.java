// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/** Reports an authorisation error to the registered callback: this stand-in signs nobody in. */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		if (callback != null) {
			// Called before this returns; the SDK answers later, through the CallbackManager.
			callback.onError(new FacebookAuthorizationException("Facebook login is not available in this build."));
		}
	}
}
