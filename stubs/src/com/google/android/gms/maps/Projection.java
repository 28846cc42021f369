// Stand-in for Google Play services' com.google.android.gms.maps.Projection, written from the
// project's calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between points on the map view (pixels) and the earth, for the camera position and map
 * size at the time GoogleMap.getProjection was called. Web Mercator, 256 dp per world at zoom 0,
 * the camera target at the middle of the view and the view turned by the camera's bearing. Tilt is
 * not taken into account.
 */
public final class Projection {
	private final CameraPosition mCamera;
	private final double mWorldSize;
	private final double mCenterX;
	private final double mCenterY;

	Projection(CameraPosition camera, int width, int height, float density) {
		mCamera = camera;
		mWorldSize = worldSize(camera.zoom, density);
		mCenterX = width / 2.0;
		mCenterY = height / 2.0;
	}

	public Point toScreenLocation(LatLng location) {
		double dx = mercatorX(location.longitude) - mercatorX(mCamera.target.longitude);
		double dy = mercatorY(location.latitude) - mercatorY(mCamera.target.latitude);
		// the nearest copy of the point, for a world that repeats east and west
		dx = dx - Math.floor(dx + 0.5);
		dx *= mWorldSize;
		dy *= mWorldSize;
		double b = Math.toRadians(mCamera.bearing);
		double sx = dx * Math.cos(b) + dy * Math.sin(b);
		double sy = -dx * Math.sin(b) + dy * Math.cos(b);
		return new Point((int) Math.round(mCenterX + sx), (int) Math.round(mCenterY + sy));
	}

	public LatLng fromScreenLocation(Point point) {
		double sx = point.x - mCenterX;
		double sy = point.y - mCenterY;
		double b = Math.toRadians(mCamera.bearing);
		double dx = sx * Math.cos(b) - sy * Math.sin(b);
		double dy = sx * Math.sin(b) + sy * Math.cos(b);
		double x = mercatorX(mCamera.target.longitude) + dx / mWorldSize;
		double y = mercatorY(mCamera.target.latitude) + dy / mWorldSize;
		return new LatLng(latitudeOf(y), longitudeOf(x));
	}

	/** Pixels across the whole world at a zoom level. */
	static double worldSize(float zoom, float density) {
		return 256.0 * density * Math.pow(2.0, zoom);
	}

	/** 0 at 180 degrees west, 1 at 180 degrees east. */
	static double mercatorX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** 0 at the north edge of the Mercator world (about 85.05 degrees), 1 at the south edge. */
	static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double longitudeOf(double mercatorX) {
		return mercatorX * 360.0 - 180.0;
	}

	static double latitudeOf(double mercatorY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
	}
}
