// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds, written from
// the project's calls.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle. When the west edge is east of the east edge, the rectangle
 * crosses the 180th meridian.
 */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Grows to take in points; each point extends the side (east or west) that needs the smaller
	 * widening.
	 */
	public static final class Builder {
		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.NaN;
		private double mEast = Double.NaN;

		public Builder() {
		}

		public Builder include(LatLng point) {
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			double lng = point.longitude;
			if (Double.isNaN(mWest)) {
				mWest = lng;
				mEast = lng;
			} else if (!lngContains(mWest, mEast, lng)) {
				if (westDistance(mWest, lng) < eastDistance(mEast, lng)) {
					mWest = lng;
				} else {
					mEast = lng;
				}
			}
			return this;
		}

		/** Throws IllegalStateException when no point was included, as the real builder does. */
		public LatLngBounds build() {
			if (Double.isNaN(mWest)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}

	private static boolean lngContains(double west, double east, double lng) {
		return west <= east ? (west <= lng && lng <= east) : (west <= lng || lng <= east);
	}

	/** How far the west edge must move west to reach lng. */
	private static double westDistance(double west, double lng) {
		return ((west - lng) % 360.0 + 360.0) % 360.0;
	}

	/** How far the east edge must move east to reach lng. */
	private static double eastDistance(double east, double lng) {
		return ((lng - east) % 360.0 + 360.0) % 360.0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLngBounds)) {
			return false;
		}
		LatLngBounds other = (LatLngBounds) o;
		return southwest.equals(other.southwest) && northeast.equals(other.northeast);
	}

	@Override
	public int hashCode() {
		return 31 * southwest.hashCode() + northeast.hashCode();
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}
}
