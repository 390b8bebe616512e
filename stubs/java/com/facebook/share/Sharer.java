// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook.share;

public interface Sharer {
	/** Only a type argument here: nothing is ever posted, so none is created. */
	final class Result {
		private Result() {
		}

		public String getPostId() {
			return null;
		}
	}
}
