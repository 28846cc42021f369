// Stand-in for Google Play services' com.google.android.gms.location.Geofence, written from the
// project's calls.
package com.google.android.gms.location;

/**
 * A circular region watched for transitions.
 */
public interface Geofence {
	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;
	int GEOFENCE_TRANSITION_DWELL = 4;
	long NEVER_EXPIRE = -1L;

	String getRequestId();

	final class Builder {
		private String mRequestId;
		private double mLatitude;
		private double mLongitude;
		private float mRadius;
		private long mExpirationDuration = NEVER_EXPIRE;
		private int mTransitionTypes;

		public Builder() {
		}

		public Builder setRequestId(String requestId) {
			mRequestId = requestId;
			return this;
		}

		/** radius in metres */
		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			mLatitude = latitude;
			mLongitude = longitude;
			mRadius = radius;
			return this;
		}

		/** In milliseconds from when the geofence is added, or NEVER_EXPIRE. */
		public Builder setExpirationDuration(long durationMillis) {
			mExpirationDuration = durationMillis;
			return this;
		}

		/** A mask of the GEOFENCE_TRANSITION_ values to report. */
		public Builder setTransitionTypes(int transitionTypes) {
			mTransitionTypes = transitionTypes;
			return this;
		}

		public Geofence build() {
			return new CircleGeofence(mRequestId, mLatitude, mLongitude, mRadius, mExpirationDuration, mTransitionTypes);
		}
	}
}
