// Stand-in for Google Play services base (not served here): only the members this project calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	/** SUCCESS: the stand-ins in this build need nothing from a Play services install. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No error can be fixed by the user here. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/** A plain message dialog, never null, so a caller's show() is safe. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// The real method returns null for unrecoverable errors.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.create();
	}
}
