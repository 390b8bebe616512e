// Stand-in for appcompat-v7's ActionBarActivity (not served here): a plain framework Activity
// that hands out the framework action bar through the one appcompat call this project makes.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
	/** Wraps getActionBar(); null only when the theme has no action bar. */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar frameworkBar = getActionBar();
		return frameworkBar == null ? null : new ActionBar(frameworkBar);
	}
}
