// Stand-in for Google Play services' com.google.android.gms.maps.model.PatternItem, written from
// the project's calls.
package com.google.android.gms.maps.model;

/**
 * One element of a polyline's stroke pattern.
 */
public class PatternItem {
	PatternItem() {
	}
}
