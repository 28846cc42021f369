// Stand-in for Google Play services' com.google.android.gms.maps.model.MapStyleOptions, written
// from the project's calls.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * A map style: the JSON array of styling rules.
 */
public final class MapStyleOptions {
	private final String mJson;

	public MapStyleOptions(String json) {
		mJson = json;
	}

	/** Reads the JSON from a raw resource; throws Resources.NotFoundException if it can't be read. */
	public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
		try (InputStream in = context.getResources().openRawResource(resourceId)) {
			return new MapStyleOptions(new String(in.readAllBytes(), "UTF-8"));
		} catch (IOException e) {
			throw new Resources.NotFoundException("failed to read resource " + resourceId + ": " + e);
		}
	}

	public String getJson() {
		return mJson;
	}
}
