// Stand-in for Google Play services' com.google.android.gms.location.GeofencingApi, written from
// the project's calls.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Geofence monitoring. Transitions are sent to the PendingIntent; GeofencingEvent.fromIntent reads
 * them back.
 */
public interface GeofencingApi {
	PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent);
}
