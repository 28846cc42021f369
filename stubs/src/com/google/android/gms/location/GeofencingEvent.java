// Stand-in for Google Play services' com.google.android.gms.location.GeofencingEvent, written from
// the project's calls.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

/**
 * A geofence transition, read back from the Intent that geofence monitoring sent to the
 * PendingIntent given to GeofencingApi.addGeofences.
 */
public final class GeofencingEvent {
	static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

	private final int mTransition;
	private final Location mTriggeringLocation;

	private GeofencingEvent(int transition, Location triggeringLocation) {
		mTransition = transition;
		mTriggeringLocation = triggeringLocation;
	}

	/**
	 * null for a null Intent. An Intent that carries no transition gives an event with transition
	 * -1 and no triggering location.
	 */
	public static GeofencingEvent fromIntent(Intent intent) {
		if (intent == null) {
			return null;
		}
		Location location = intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION);
		return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), location);
	}

	/** One of Geofence.GEOFENCE_TRANSITION_ENTER / _EXIT / _DWELL, or -1. */
	public int getGeofenceTransition() {
		return mTransition;
	}

	public Location getTriggeringLocation() {
		return mTriggeringLocation;
	}
}
