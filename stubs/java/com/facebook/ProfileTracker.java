// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook;

/**
 * The SDK's tracker starts watching when constructed; this one never watches.
 */
public abstract class ProfileTracker {
	/** Never called: with nobody signed in, the current profile never changes. */
	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	/** Nothing is being watched, so there is nothing to stop. */
	public void stopTracking() {
	}
}
