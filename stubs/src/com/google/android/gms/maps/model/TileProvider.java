// Stand-in for Google Play services' com.google.android.gms.maps.model.TileProvider, written from
// the project's calls.
package com.google.android.gms.maps.model;

/**
 * Gives the image of tile (x, y) at a zoom level, in the usual 2^zoom by 2^zoom grid. null means
 * the tile is not ready yet; NO_TILE means there is none.
 */
public interface TileProvider {
	Tile NO_TILE = new Tile(-1, -1, null);

	Tile getTile(int x, int y, int zoom);
}
