// Stand-in for Google Play services' com.google.android.gms.maps.model.RoundCap, written from the
// project's calls.
package com.google.android.gms.maps.model;

/**
 * A semicircle on a polyline's end.
 */
public final class RoundCap extends Cap {
	public RoundCap() {
	}

	@Override
	public String toString() {
		return "[RoundCap]";
	}
}
