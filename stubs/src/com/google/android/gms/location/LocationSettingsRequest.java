// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest,
// written from the project's calls.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * The location requests whose needs SettingsApi.checkLocationSettings checks.
 */
public final class LocationSettingsRequest {

	public static final class Builder {
		private final ArrayList<LocationRequest> mRequests = new ArrayList<LocationRequest>();
		private boolean mAlwaysShow;

		public Builder() {
		}

		public Builder addLocationRequest(LocationRequest request) {
			mRequests.add(request);
			return this;
		}

		/** Asks for the resolution to be offered even if the user turned it down before. */
		public Builder setAlwaysShow(boolean show) {
			mAlwaysShow = show;
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(mRequests, mAlwaysShow);
		}
	}

	final List<LocationRequest> mRequests;
	final boolean mAlwaysShow;

	private LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
		mRequests = new ArrayList<LocationRequest>(requests);
		mAlwaysShow = alwaysShow;
	}
}
