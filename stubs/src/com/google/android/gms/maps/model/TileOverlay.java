// Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlay, written from
// the project's calls.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Tiles from a TileProvider laid over a GoogleMap. Nothing asks the provider for tiles here, as
 * nothing is drawn; the overlay keeps its provider and settings.
 */
public final class TileOverlay {
	private final Collection<? super TileOverlay> mOwner;
	private final TileProvider mTileProvider;
	private float mZIndex;
	private boolean mVisible;
	private boolean mFadeIn;

	/** owner: the map's tile overlays, which remove() takes this one out of. */
	public TileOverlay(Collection<? super TileOverlay> owner, TileOverlayOptions options) {
		mOwner = owner;
		mTileProvider = options.mTileProvider;
		mZIndex = options.mZIndex;
		mVisible = options.mVisible;
		mFadeIn = options.mFadeIn;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public void remove() {
		mOwner.remove(this);
	}

	@Override
	public String toString() {
		return "TileOverlay{" + mTileProvider + ", zIndex=" + mZIndex + ", visible=" + mVisible + ", fadeIn=" + mFadeIn + "}";
	}
}
