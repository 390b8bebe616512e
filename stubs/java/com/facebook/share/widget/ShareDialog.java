// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	/**
	 * True, as the real dialog can always fall back to a web page; show() then reports that
	 * sharing is unavailable, so the user gets an answer rather than silence.
	 */
	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content) {
		reportUnavailable();
	}

	public void show(SharePhotoContent content) {
		reportUnavailable();
	}

	/** Shows nothing and reports an error to the registered callback. */
	private void reportUnavailable() {
		if (callback != null) {
			// Reported before show returns; the SDK answers once its dialog is done.
			callback.onError(new FacebookException("Facebook sharing is not available in this build."));
		}
	}
}
