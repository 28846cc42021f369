// Stand-in for Google Play services' com.google.android.gms.common.api.Status, written from the
// project's calls.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Status code of a Google API call, with the PendingIntent that lets the user fix a failure when
 * there is one.
 */
public final class Status implements Result {
	public static final Status RESULT_SUCCESS = new Status(0);

	private final int mStatusCode;
	private final PendingIntent mResolution;

	public Status(int statusCode) {
		this(statusCode, null);
	}

	public Status(int statusCode, PendingIntent resolution) {
		mStatusCode = statusCode;
		mResolution = resolution;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * Starts the resolution for a result in the activity's onActivityResult under requestCode; does
	 * nothing without one.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (mResolution != null) {
			activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + mStatusCode + ", resolution=" + mResolution + "}";
	}
}
