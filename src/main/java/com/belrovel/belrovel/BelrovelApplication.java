package com.belrovel.belrovel;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The application: starts ACRA, so that CustomChromeClient can hand page errors to its
 * ErrorReporter.
 */
@ReportsCrashes(formKey = "")
public class BelrovelApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs in onCreate, so crash reporting is set up before any activity starts.
		ACRA.init(this);
	}
}
