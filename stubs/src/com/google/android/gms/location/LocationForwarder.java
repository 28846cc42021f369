// Part of the stand-in for Google Play services' location API (com.google.android.gms.location):
// the fused provider's work, handed on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

/**
 * Listens to the LocationManager providers that serve one LocationRequest and hands each fix to a
 * sink, no faster than the request's fastest interval.
 */
final class LocationForwarder implements android.location.LocationListener {

	interface Sink {
		/** Takes one fix; false ends the updates. */
		boolean deliver(Location location);
	}

	private final LocationManager mLocationManager;
	private final long mFastestInterval;
	private final Sink mSink;
	private long mLastDelivered = -1;
	private boolean mStopped;

	private LocationForwarder(LocationManager locationManager, long fastestInterval, Sink sink) {
		mLocationManager = locationManager;
		mFastestInterval = fastestInterval;
		mSink = sink;
	}

	/**
	 * Starts updates on the main looper from each of the request's providers the device has.
	 * Throws SecurityException without the location permission, as LocationManager does.
	 */
	static LocationForwarder start(Context context, LocationRequest request, Sink sink) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		LocationForwarder res = new LocationForwarder(lm, request.mFastestInterval, sink);
		List<String> all = lm.getAllProviders();
		for (String provider : request.providers()) {
			if (all.contains(provider)) {
				lm.requestLocationUpdates(provider, request.mInterval, 0f, res, Looper.getMainLooper());
			}
		}
		return res;
	}

	void stop() {
		mStopped = true;
		mLocationManager.removeUpdates(this);
	}

	/**
	 * The newest of the last known GPS and network fixes, or null if neither provider has one.
	 */
	static Location lastLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> all = lm.getAllProviders();
		Location res = null;
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (!all.contains(provider)) {
				continue;
			}
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (res == null || l.getTime() > res.getTime())) {
				res = l;
			}
		}
		return res;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (mStopped) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		if (mLastDelivered >= 0 && now - mLastDelivered < mFastestInterval) {
			return;
		}
		mLastDelivered = now;
		if (!mSink.deliver(location)) {
			stop();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
