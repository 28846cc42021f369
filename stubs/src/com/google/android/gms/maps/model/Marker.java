// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker, written from the
// project's calls.
package com.google.android.gms.maps.model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A marker on a GoogleMap. It keeps what it is given and hands it back; the map it belongs to
 * (its Host) shows its info window and takes it off.
 */
public final class Marker {

	/**
	 * The map side of a marker. Not in the library: the stand-in's GoogleMap implements it so that
	 * a marker in this package can reach its map.
	 */
	public interface Host {
		void remove(Marker marker);

		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private static final AtomicInteger sNextId = new AtomicInteger();

	private final Host mHost;
	private final String mId = "m" + sNextId.getAndIncrement();
	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;
	private BitmapDescriptor mIcon;
	private float mAnchorU;
	private float mAnchorV;
	private float mZIndex;
	private float mRotation;
	private boolean mDraggable;
	private boolean mVisible = true;
	private float mAlpha = 1.0f;
	private Object mTag;

	public Marker(Host host, MarkerOptions options) {
		mHost = host;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mIcon = options.mIcon;
		mAnchorU = options.mAnchorU;
		mAnchorV = options.mAnchorV;
		mZIndex = options.mZIndex;
		mRotation = options.mRotation;
		mDraggable = options.mDraggable;
	}

	/** Unique among the markers of the process, like "m0". */
	public String getId() {
		return mId;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setRotation(float rotation) {
		mRotation = rotation;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setZIndex(float zIndex) {
		mZIndex = zIndex;
	}

	/** Hiding the marker also closes its info window. */
	public void setVisible(boolean visible) {
		mVisible = visible;
		if (!visible) {
			hideInfoWindow();
		}
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	/** The map asks its InfoWindowAdapter for the window; only one marker's window is shown. */
	public void showInfoWindow() {
		mHost.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		mHost.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return mHost.isInfoWindowShown(this);
	}

	/** Takes the marker off its map; it keeps its values but the map no longer has it. */
	public void remove() {
		mHost.remove(this);
	}

	@Override
	public String toString() {
		return "Marker{" + mId + " " + mPosition + " title=" + mTitle + "}";
	}
}
