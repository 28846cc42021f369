// Stand-in for Google Play services' com.google.android.gms.location.GeofencingRequest, written
// from the project's calls.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Geofences to add, and which transitions to report for the device's position when they are
 * added.
 */
public final class GeofencingRequest {
	public static final int INITIAL_TRIGGER_ENTER = 1;
	public static final int INITIAL_TRIGGER_EXIT = 2;
	public static final int INITIAL_TRIGGER_DWELL = 4;

	public static final class Builder {
		private final ArrayList<Geofence> mGeofences = new ArrayList<Geofence>();
		/** The real default. */
		private int mInitialTrigger = INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL;

		public Builder() {
		}

		public Builder setInitialTrigger(int initialTrigger) {
			mInitialTrigger = initialTrigger;
			return this;
		}

		public Builder addGeofences(List<Geofence> geofences) {
			mGeofences.addAll(geofences);
			return this;
		}

		public GeofencingRequest build() {
			return new GeofencingRequest(mGeofences, mInitialTrigger);
		}
	}

	final List<Geofence> mGeofences;
	final int mInitialTrigger;

	private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
		mGeofences = new ArrayList<Geofence>(geofences);
		mInitialTrigger = initialTrigger;
	}
}
