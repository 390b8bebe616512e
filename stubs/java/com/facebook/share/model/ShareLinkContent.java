// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook.share.model;

import android.net.Uri;

/**
 * No getters, unlike the SDK class; the fields are never read.
 */
public final class ShareLinkContent {
	private final String contentTitle;
	private final String contentDescription;
	private final Uri contentUrl;

	private ShareLinkContent(Builder builder) {
		contentTitle = builder.contentTitle;
		contentDescription = builder.contentDescription;
		contentUrl = builder.contentUrl;
	}

	public static final class Builder {
		private String contentTitle;
		private String contentDescription;
		private Uri contentUrl;

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
