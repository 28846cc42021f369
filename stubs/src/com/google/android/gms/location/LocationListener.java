// Stand-in for Google Play services' com.google.android.gms.location.LocationListener, written
// from the project's calls.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Gets the fixes asked for with FusedLocationProviderApi.requestLocationUpdates.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
