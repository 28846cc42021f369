// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline, written from the
// project's calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A line on a GoogleMap. It keeps what it is given and hands it back.
 */
public final class Polyline {
	private final Collection<? super Polyline> mOwner;
	private List<LatLng> mPoints;
	private float mWidth;
	private int mColor;
	private boolean mGeodesic;
	private float mZIndex;
	private Cap mStartCap;
	private Cap mEndCap;
	private List<PatternItem> mPattern;

	/** owner: the map's polylines, which remove() takes this one out of. */
	public Polyline(Collection<? super Polyline> owner, PolylineOptions options) {
		mOwner = owner;
		mPoints = new ArrayList<LatLng>(options.mPoints);
		mWidth = options.mWidth;
		mColor = options.mColor;
		mGeodesic = options.mGeodesic;
	}

	/** A copy of the points. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	public void setZIndex(float zIndex) {
		mZIndex = zIndex;
	}

	public void setWidth(float width) {
		mWidth = width;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setStartCap(Cap cap) {
		mStartCap = cap;
	}

	public void setEndCap(Cap cap) {
		mEndCap = cap;
	}

	/** null for a solid line; the list is copied. */
	public void setPattern(List<PatternItem> pattern) {
		mPattern = pattern == null ? null : new ArrayList<PatternItem>(pattern);
	}

	public void remove() {
		mOwner.remove(this);
	}

	@Override
	public String toString() {
		return "Polyline{" + mPoints.size() + " points, width=" + mWidth + ", color=#" + Integer.toHexString(mColor)
				+ ", zIndex=" + mZIndex + ", geodesic=" + mGeodesic + ", caps=" + mStartCap + "/" + mEndCap
				+ ", pattern=" + mPattern + "}";
	}
}
