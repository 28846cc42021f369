// Part of the stand-in for Google Play services' location API (com.google.android.gms.location):
// the geofence that Geofence.Builder makes.
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

/**
 * A circle around a point, with the transitions to report and how long it lives.
 */
final class CircleGeofence implements Geofence {
	final String mRequestId;
	final double mLatitude;
	final double mLongitude;
	final float mRadius;
	final long mExpirationDuration;
	final int mTransitionTypes;

	CircleGeofence(String requestId, double latitude, double longitude, float radius, long expirationDuration, int transitionTypes) {
		mRequestId = requestId;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mExpirationDuration = expirationDuration;
		mTransitionTypes = transitionTypes;
	}

	@Override
	public String getRequestId() {
		return mRequestId;
	}

	/** The edge counts as inside. */
	boolean contains(Location location) {
		float[] results = new float[1];
		Location.distanceBetween(mLatitude, mLongitude, location.getLatitude(), location.getLongitude(), results);
		return results[0] <= mRadius;
	}

	/** addedAt is SystemClock.elapsedRealtime() when the geofence was added. */
	boolean isExpired(long addedAt) {
		return mExpirationDuration >= 0 && SystemClock.elapsedRealtime() - addedAt >= mExpirationDuration;
	}

	@Override
	public String toString() {
		return "Geofence[" + mRequestId + " " + mLatitude + "," + mLongitude + " r=" + mRadius + "]";
	}
}
