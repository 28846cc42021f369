// Stand-in for Google Play services' com.google.android.gms.location.LocationServices, written
// from the project's calls.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;

/**
 * Entry points of the location APIs. Their work, done by the Play services host on a device, is
 * handed on to android.location.LocationManager here.
 */
public final class LocationServices {
	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
		/** The forwarder of each listener's current request. */
		private final HashMap<LocationListener, LocationForwarder> mForwarders = new HashMap<LocationListener, LocationForwarder>();

		@Override
		public Location getLastLocation(GoogleApiClient client) {
			return LocationForwarder.lastLocation(client.getContext());
		}

		@Override
		public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
			synchronized (mForwarders) {
				LocationForwarder old = mForwarders.remove(listener);
				if (old != null) {
					old.stop();
				}
			}
			final LocationForwarder[] self = new LocationForwarder[1];
			self[0] = LocationForwarder.start(client.getContext(), request, new LocationForwarder.Sink() {
				@Override
				public boolean deliver(Location location) {
					// A disconnected client gets no more updates.
					if (!client.isConnected()) {
						synchronized (mForwarders) {
							if (mForwarders.get(listener) == self[0]) {
								mForwarders.remove(listener);
							}
						}
						return false;
					}
					listener.onLocationChanged(location);
					return true;
				}
			});
			synchronized (mForwarders) {
				mForwarders.put(listener, self[0]);
			}
			return new PendingResult<Status>(Status.RESULT_SUCCESS);
		}
	};

	public static final SettingsApi SettingsApi = new SettingsApi() {
		/**
		 * SUCCESS when each request has one of its providers other than the passive one on (GPS or
		 * network for high accuracy, network otherwise; a no-power request needs none); otherwise
		 * RESOLUTION_REQUIRED, resolved by the system's location settings screen.
		 */
		@Override
		public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
			Context context = client.getContext();
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> all = lm.getAllProviders();
			boolean served = true;
			for (LocationRequest r : request.mRequests) {
				boolean any = r.mPriority == LocationRequest.PRIORITY_NO_POWER;
				for (String provider : r.providers()) {
					if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && all.contains(provider) && lm.isProviderEnabled(provider)) {
						any = true;
					}
				}
				served &= any;
			}
			Status status;
			if (served) {
				status = new Status(LocationSettingsStatusCodes.SUCCESS);
			} else {
				Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
						PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE));
			}
			return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status));
		}
	};

	public static final GeofencingApi GeofencingApi = new GeofencingApi() {
		@Override
		public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
			GeofenceMonitor.add(client.getContext(), request, pendingIntent);
			return new PendingResult<Status>(Status.RESULT_SUCCESS);
		}
	};

	private LocationServices() {
	}
}
