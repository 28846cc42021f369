// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi,
// written from the project's calls.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The fused location provider reached through a GoogleApiClient (LocationServices.FusedLocationApi).
 */
public interface FusedLocationProviderApi {
	/** The newest last known fix of the device's providers, or null. */
	Location getLastLocation(GoogleApiClient client);

	/**
	 * Sends fixes to the listener on the main looper while the client stays connected. Asking again
	 * for the same listener replaces its earlier request.
	 */
	PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
