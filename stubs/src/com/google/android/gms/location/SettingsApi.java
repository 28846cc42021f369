// Stand-in for Google Play services' com.google.android.gms.location.SettingsApi, written from the
// project's calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Checks whether the device's location settings serve a set of location requests.
 */
public interface SettingsApi {
	PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
}
