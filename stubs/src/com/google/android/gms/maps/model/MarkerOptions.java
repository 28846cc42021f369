// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions, written from
// the project's calls.
package com.google.android.gms.maps.model;

/**
 * What a marker starts with; GoogleMap.addMarker makes the Marker from it. The defaults are the
 * real ones: anchored at the middle of the image's bottom edge, visible, not draggable.
 */
public final class MarkerOptions {
	LatLng mPosition;
	String mTitle;
	String mSnippet;
	BitmapDescriptor mIcon;
	float mAnchorU = 0.5f;
	float mAnchorV = 1.0f;
	float mZIndex;
	float mRotation;
	boolean mDraggable;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	/** null means the default marker image. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	/** The point of the image (fractions of its width and height) placed on the position. */
	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public MarkerOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	/** Degrees clockwise around the anchor. */
	public MarkerOptions rotation(float rotation) {
		mRotation = rotation;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}
}
