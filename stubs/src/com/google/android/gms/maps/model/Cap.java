// Stand-in for Google Play services' com.google.android.gms.maps.model.Cap, written from the
// project's calls.
package com.google.android.gms.maps.model;

/**
 * How a polyline's end is drawn.
 */
public class Cap {
	Cap() {
	}
}
