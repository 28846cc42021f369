// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory, written from
// the project's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves. Each keeps what it does not name from the camera it is applied to.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				return cameraPosition;
			}
		};
	}

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				return new CameraPosition.Builder(map.getCameraPosition()).target(latLng).build();
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				return new CameraPosition.Builder(map.getCameraPosition()).target(latLng).zoom(zoom).build();
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				return new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
			}
		};
	}

	/**
	 * Centres the bounds and takes the largest zoom at which they fit in the map less padding
	 * pixels on each side; bearing and tilt go back to 0.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(GoogleMap map) {
				double west = Projection.mercatorX(bounds.southwest.longitude);
				double spanX = Projection.mercatorX(bounds.northeast.longitude) - west;
				if (spanX < 0) {
					// the bounds cross the 180th meridian
					spanX += 1.0;
				}
				double north = Projection.mercatorY(bounds.northeast.latitude);
				double south = Projection.mercatorY(bounds.southwest.latitude);
				double spanY = south - north;

				double world0 = Projection.worldSize(0, map.density());
				double availW = map.width() - 2.0 * padding;
				double availH = map.height() - 2.0 * padding;
				double scale = Math.min(availW / (spanX * world0), availH / (spanY * world0));
				float zoom = (float) (Math.log(scale) / Math.log(2.0));
				if (Float.isNaN(zoom)) {
					zoom = GoogleMap.MIN_ZOOM;
				}

				LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2.0),
						Projection.longitudeOf(west + spanX / 2.0));
				return new CameraPosition(center, zoom, 0.0f, 0.0f);
			}
		};
	}
}
