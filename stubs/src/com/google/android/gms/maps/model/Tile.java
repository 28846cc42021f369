// Stand-in for Google Play services' com.google.android.gms.maps.model.Tile, written from the
// project's calls.
package com.google.android.gms.maps.model;

/**
 * One map tile: its size in pixels and its encoded image (PNG or JPEG bytes).
 */
public final class Tile {
	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
