// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient,
// written from the project's calls.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.Collections;
import java.util.HashMap;

/**
 * The fused location provider without a GoogleApiClient. Updates for a PendingIntent are kept for
 * the process, not for this client: asking again with an equal PendingIntent replaces the earlier
 * request, and any client can remove it.
 */
public class FusedLocationProviderClient {
	private static final HashMap<PendingIntent, LocationForwarder> sForwarders = new HashMap<PendingIntent, LocationForwarder>();

	private final Context mContext;

	public FusedLocationProviderClient(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Sends each fix to the PendingIntent as a LocationResult in the fill-in Intent's extras
	 * (LocationResult.extractResult reads it). Throws SecurityException without the location
	 * permission.
	 */
	public void requestLocationUpdates(LocationRequest request, final PendingIntent pendingIntent) {
		removeLocationUpdates(pendingIntent);
		final LocationForwarder[] self = new LocationForwarder[1];
		self[0] = LocationForwarder.start(mContext, request, new LocationForwarder.Sink() {
			@Override
			public boolean deliver(Location location) {
				Intent fillIn = new Intent();
				fillIn.putExtra(LocationResult.EXTRA_LOCATION_RESULT, LocationResult.create(Collections.singletonList(location)));
				try {
					pendingIntent.send(mContext, 0, fillIn);
					return true;
				} catch (PendingIntent.CanceledException e) {
					synchronized (sForwarders) {
						if (sForwarders.get(pendingIntent) == self[0]) {
							sForwarders.remove(pendingIntent);
						}
					}
					return false;
				}
			}
		});
		synchronized (sForwarders) {
			sForwarders.put(pendingIntent, self[0]);
		}
	}

	public void removeLocationUpdates(PendingIntent pendingIntent) {
		LocationForwarder old;
		synchronized (sForwarders) {
			old = sForwarders.remove(pendingIntent);
		}
		if (old != null) {
			old.stop();
		}
	}
}
