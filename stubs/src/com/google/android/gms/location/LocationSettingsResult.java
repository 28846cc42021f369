// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResult,
// written from the project's calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * The answer of SettingsApi.checkLocationSettings; its status code is one of
 * LocationSettingsStatusCodes.
 */
public final class LocationSettingsResult implements Result {
	private final Status mStatus;

	public LocationSettingsResult(Status status) {
		mStatus = status;
	}

	@Override
	public Status getStatus() {
		return mStatus;
	}
}
