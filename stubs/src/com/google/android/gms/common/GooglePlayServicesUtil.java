// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil, written
// from the project's calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Checks for Google Play services. The stand-ins in this source root do the services' work in the
 * app itself, so they are always available.
 */
public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * True for the codes the user can fix by installing, updating or enabling Google Play services.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		switch (errorCode) {
		case ConnectionResult.SERVICE_MISSING:
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		case ConnectionResult.SERVICE_DISABLED:
		case ConnectionResult.SERVICE_INVALID:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A dialog telling the user about a recoverable error; null for any other code. requestCode is
	 * kept for the caller's onActivityResult, which this dialog never triggers.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (!isUserRecoverableError(errorCode)) {
			return null;
		}
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services is not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
