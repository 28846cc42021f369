// Part of the stand-in for Google Play services' location API (com.google.android.gms.location):
// the geofence monitoring that the Play services host does, fed by android.location.LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the added geofences for the process and, while there are any, watches the device's fixes.
 * When the device enters or leaves a geofence that reports that transition, the PendingIntent it
 * was added with is sent an Intent that GeofencingEvent.fromIntent reads. The first fix after a
 * geofence is added reports ENTER if the device is inside and the request's initial trigger has
 * ENTER, EXIT if it is outside and the initial trigger has EXIT. Dwelling is not tracked.
 */
final class GeofenceMonitor {

	private static final class Watched {
		final CircleGeofence mGeofence;
		final int mInitialTrigger;
		final PendingIntent mPendingIntent;
		final long mAddedAt = SystemClock.elapsedRealtime();
		/** null until the first fix */
		Boolean mInside;

		Watched(CircleGeofence geofence, int initialTrigger, PendingIntent pendingIntent) {
			mGeofence = geofence;
			mInitialTrigger = initialTrigger;
			mPendingIntent = pendingIntent;
		}
	}

	private static final ArrayList<Watched> sWatched = new ArrayList<Watched>();
	private static Context sContext;
	private static LocationForwarder sForwarder;

	private GeofenceMonitor() {
	}

	/**
	 * A geofence whose request id is already watched replaces the earlier one. Throws
	 * SecurityException without the location permission.
	 */
	static synchronized void add(Context context, GeofencingRequest request, PendingIntent pendingIntent) {
		sContext = context.getApplicationContext();
		for (Geofence g : request.mGeofences) {
			CircleGeofence geofence = (CircleGeofence) g;
			for (Iterator<Watched> it = sWatched.iterator(); it.hasNext();) {
				if (it.next().mGeofence.mRequestId.equals(geofence.mRequestId)) {
					it.remove();
				}
			}
			sWatched.add(new Watched(geofence, request.mInitialTrigger, pendingIntent));
		}
		if (sForwarder == null && !sWatched.isEmpty()) {
			LocationRequest locationRequest = new LocationRequest()
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
					.setInterval(0)
					.setFastestInterval(0);
			sForwarder = LocationForwarder.start(sContext, locationRequest, new LocationForwarder.Sink() {
				@Override
				public boolean deliver(Location location) {
					return onLocation(location);
				}
			});
		}
	}

	/** Checks every geofence against one fix; false once none is left. */
	private static synchronized boolean onLocation(Location location) {
		ArrayList<Watched> entered = new ArrayList<Watched>();
		ArrayList<Watched> exited = new ArrayList<Watched>();
		for (Iterator<Watched> it = sWatched.iterator(); it.hasNext();) {
			Watched w = it.next();
			if (w.mGeofence.isExpired(w.mAddedAt)) {
				it.remove();
				continue;
			}
			boolean inside = w.mGeofence.contains(location);
			int types = w.mGeofence.mTransitionTypes;
			if (w.mInside == null) {
				if (inside && (w.mInitialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
						&& (types & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
					entered.add(w);
				} else if (!inside && (w.mInitialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0
						&& (types & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
					exited.add(w);
				}
			} else if (inside && !w.mInside && (types & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
				entered.add(w);
			} else if (!inside && w.mInside && (types & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
				exited.add(w);
			}
			w.mInside = inside;
		}
		send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
		send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
		if (sWatched.isEmpty()) {
			sForwarder = null;
			return false;
		}
		return true;
	}

	/** One Intent per PendingIntent for the geofences that made the same transition. */
	private static void send(ArrayList<Watched> triggered, int transition, Location location) {
		ArrayList<PendingIntent> sent = new ArrayList<PendingIntent>();
		for (Watched w : triggered) {
			if (sent.contains(w.mPendingIntent)) {
				continue;
			}
			sent.add(w.mPendingIntent);
			Intent fillIn = new Intent();
			fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
			fillIn.putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, location);
			try {
				w.mPendingIntent.send(sContext, 0, fillIn);
			} catch (PendingIntent.CanceledException e) {
				// The receiver is gone: its geofences are dropped.
				for (Iterator<Watched> it = sWatched.iterator(); it.hasNext();) {
					if (it.next().mPendingIntent.equals(w.mPendingIntent)) {
						it.remove();
					}
				}
			}
		}
	}
}
