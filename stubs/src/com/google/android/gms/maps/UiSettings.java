// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings, written from the
// project's calls.
package com.google.android.gms.maps;

/**
 * Which of the map's own controls and gestures are on. The defaults are the real ones.
 */
public final class UiSettings {
	private boolean mRotateGesturesEnabled = true;
	private boolean mTiltGesturesEnabled = true;
	private boolean mZoomControlsEnabled;
	private boolean mMapToolbarEnabled = true;
	private boolean mCompassEnabled = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		mTiltGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mMapToolbarEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}
}
