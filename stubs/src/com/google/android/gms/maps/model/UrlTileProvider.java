// Stand-in for Google Play services' com.google.android.gms.maps.model.UrlTileProvider, written
// from the project's calls.
package com.google.android.gms.maps.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A TileProvider that downloads each tile from the URL the subclass gives.
 */
public abstract class UrlTileProvider implements TileProvider {
	private final int mWidth;
	private final int mHeight;

	public UrlTileProvider(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** null when there is no tile at this place. */
	public abstract URL getTileUrl(int x, int y, int zoom);

	/** NO_TILE when there is no URL, null when the download fails. */
	@Override
	public final Tile getTile(int x, int y, int zoom) {
		URL url = getTileUrl(x, y, zoom);
		if (url == null) {
			return NO_TILE;
		}
		try (InputStream in = url.openStream()) {
			return new Tile(mWidth, mHeight, in.readAllBytes());
		} catch (IOException e) {
			return null;
		}
	}
}
