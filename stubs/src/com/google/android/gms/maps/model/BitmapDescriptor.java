// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor, written
// from the project's calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker: a drawable resource or a bitmap. Nothing draws it here; it is kept with
 * the marker that uses it.
 */
public final class BitmapDescriptor {
	final int mResourceId;
	final Bitmap mBitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		mResourceId = resourceId;
		mBitmap = bitmap;
	}

	@Override
	public String toString() {
		return mBitmap != null ? "BitmapDescriptor{bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight() + "}"
				: "BitmapDescriptor{resource 0x" + Integer.toHexString(mResourceId) + "}";
	}
}
