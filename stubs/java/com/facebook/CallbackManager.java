// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	/** Returns true if the result belonged to a Facebook dialog; here none ever does. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		private Factory() {
		}

		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
