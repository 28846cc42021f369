// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate, written from the
// project's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move made by CameraUpdateFactory, for GoogleMap.moveCamera and animateCamera.
 */
public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/** The camera position this move gives on the map, from where its camera is now. */
	abstract CameraPosition apply(GoogleMap map);
}
