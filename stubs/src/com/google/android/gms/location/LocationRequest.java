// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest, written from
// the project's calls.
package com.google.android.gms.location;

import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * How often and how precisely fixes are wanted. The priority decides which LocationManager
 * providers the stand-in's fused provider listens to.
 */
public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_LOW_POWER = 104;
	public static final int PRIORITY_NO_POWER = 105;

	/** The real defaults: balanced power, one hour, fastest a sixth of the interval. */
	int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
	long mInterval = 60 * 60 * 1000;
	long mFastestInterval = mInterval / 6;
	private boolean mExplicitFastestInterval;

	public LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	/** Also moves the fastest interval along, until that is set itself. */
	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		if (!mExplicitFastestInterval) {
			mFastestInterval = millis / 6;
		}
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mExplicitFastestInterval = true;
		mFastestInterval = millis;
		return this;
	}

	/**
	 * The LocationManager providers that serve this priority: GPS and network for high accuracy;
	 * network and the passive provider (fixes other apps asked for, GPS ones too) for balanced and
	 * low power; only the passive provider for no power.
	 */
	List<String> providers() {
		List<String> res = new ArrayList<String>();
		switch (mPriority) {
		case PRIORITY_HIGH_ACCURACY:
			res.add(LocationManager.GPS_PROVIDER);
			res.add(LocationManager.NETWORK_PROVIDER);
			break;
		case PRIORITY_NO_POWER:
			res.add(LocationManager.PASSIVE_PROVIDER);
			break;
		default:
			res.add(LocationManager.NETWORK_PROVIDER);
			res.add(LocationManager.PASSIVE_PROVIDER);
			break;
		}
		return res;
	}
}
