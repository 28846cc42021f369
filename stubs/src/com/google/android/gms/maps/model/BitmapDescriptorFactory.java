// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory,
// written from the project's calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	/** Keeps a copy, so the caller may recycle its bitmap afterwards. */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0, image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false));
	}
}
