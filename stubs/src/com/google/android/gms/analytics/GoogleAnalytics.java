// Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics, written
// from the project's calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The app's Analytics instance, which makes Trackers. There is no Analytics service to send hits
 * to here: a Tracker writes each hit to the log instead of queueing it for dispatch.
 */
public final class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	/** Seconds between dispatches of queued hits; kept, as nothing is queued here. */
	private int mLocalDispatchPeriod = 1800;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
		mLocalDispatchPeriod = dispatchPeriodInSeconds;
	}

	/** A tracker sending to the property with this tracking ID ("UA-..."). */
	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
