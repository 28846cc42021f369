// Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback, written from
// the project's calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
