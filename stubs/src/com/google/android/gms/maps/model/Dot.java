// Stand-in for Google Play services' com.google.android.gms.maps.model.Dot, written from the
// project's calls.
package com.google.android.gms.maps.model;

/**
 * A dot in a polyline's stroke pattern.
 */
public final class Dot extends PatternItem {
	public Dot() {
	}

	@Override
	public String toString() {
		return "[Dot]";
	}
}
