// Stand-in for Google Play services' com.google.android.gms.location.LocationResult, written from
// the project's calls.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A batch of fixes, oldest first. Updates sent to a PendingIntent carry it in the Intent's extras,
 * where hasResult and extractResult find it.
 */
public final class LocationResult implements Parcelable {
	static final String EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

	private final List<Location> mLocations;

	private LocationResult(List<Location> locations) {
		mLocations = Collections.unmodifiableList(new ArrayList<Location>(locations));
	}

	public static LocationResult create(List<Location> locations) {
		return new LocationResult(locations == null ? new ArrayList<Location>() : locations);
	}

	/** The newest fix, or null for an empty batch. */
	public Location getLastLocation() {
		return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_LOCATION_RESULT);
	}

	/** The batch an update Intent carries, or null if it carries none. */
	public static LocationResult extractResult(Intent intent) {
		if (!hasResult(intent)) {
			return null;
		}
		intent.setExtrasClassLoader(LocationResult.class.getClassLoader());
		return intent.getParcelableExtra(EXTRA_LOCATION_RESULT);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(mLocations);
	}

	public static final Creator<LocationResult> CREATOR = new Creator<LocationResult>() {
		@Override
		public LocationResult createFromParcel(Parcel source) {
			return new LocationResult(source.createTypedArrayList(Location.CREATOR));
		}

		@Override
		public LocationResult[] newArray(int size) {
			return new LocationResult[size];
		}
	};

	@Override
	public String toString() {
		return "LocationResult" + mLocations;
	}
}
