// Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlayOptions, written
// from the project's calls.
package com.google.android.gms.maps.model;

/**
 * What a tile overlay starts with; GoogleMap.addTileOverlay makes the TileOverlay from it.
 */
public final class TileOverlayOptions {
	TileProvider mTileProvider;
	float mZIndex;
	boolean mVisible = true;
	boolean mFadeIn = true;

	public TileOverlayOptions() {
	}

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		mTileProvider = tileProvider;
		return this;
	}

	public TileOverlayOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public TileOverlayOptions fadeIn(boolean fadeIn) {
		mFadeIn = fadeIn;
		return this;
	}
}
