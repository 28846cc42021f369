// Stand-in for Google Play services' com.google.android.gms.analytics.HitBuilders, written from the
// project's calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the parameter maps Tracker.send takes.
 */
public class HitBuilders {

	/** A screen view hit ("&t" = "screenview"); custom dimension i goes in "&cd" + i. */
	public static class ScreenViewBuilder {
		private final HashMap<String, String> mParams = new HashMap<String, String>();

		public ScreenViewBuilder() {
			mParams.put("&t", "screenview");
		}

		public ScreenViewBuilder setCustomDimension(int index, String dimension) {
			mParams.put("&cd" + index, dimension);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}
}
