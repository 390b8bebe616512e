// Stand-in for appcompat-v7's ActionBar (not served here): forwards the calls this project makes
// to the framework android.app.ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * Concrete here; appcompat's ActionBar is abstract.
 */
public class ActionBar {
	private final android.app.ActionBar frameworkBar;

	ActionBar(android.app.ActionBar frameworkBar) {
		this.frameworkBar = frameworkBar;
	}

	public void setTitle(CharSequence title) {
		frameworkBar.setTitle(title);
	}

	public void setBackgroundDrawable(Drawable drawable) {
		frameworkBar.setBackgroundDrawable(drawable);
	}
}
