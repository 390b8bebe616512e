// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {
	private ShareApi() {
	}

	/** Posts nothing and reports an error to the callback. */
	public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
		reportUnavailable(callback);
	}

	/** Posts nothing and reports an error to the callback. */
	public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
		reportUnavailable(callback);
	}

	private static void reportUnavailable(FacebookCallback<Sharer.Result> callback) {
		if (callback != null) {
			// Reported before share returns; the SDK answers after posting.
			callback.onError(new FacebookException("Facebook sharing is not available in this build."));
		}
	}
}
