// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsStatusCodes,
// written from the project's calls.
package com.google.android.gms.location;

/**
 * Status codes of a LocationSettingsResult.
 */
public final class LocationSettingsStatusCodes {
	public static final int SUCCESS = 0;
	/** Location is off, and the result's resolution opens the settings to turn it on. */
	public static final int RESOLUTION_REQUIRED = 6;

	private LocationSettingsStatusCodes() {
	}
}
