// Stand-in for Google Play services' com.google.android.gms.maps.model.PolylineOptions, written
// from the project's calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;

/**
 * What a polyline starts with; GoogleMap.addPolyline makes the Polyline from it. The defaults are
 * the real ones: 10 px wide, black.
 */
public final class PolylineOptions {
	final ArrayList<LatLng> mPoints = new ArrayList<LatLng>();
	float mWidth = 10.0f;
	int mColor = 0xff000000;
	boolean mGeodesic;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		mGeodesic = geodesic;
		return this;
	}
}
