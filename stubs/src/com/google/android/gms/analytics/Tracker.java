// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker, written from the
// project's calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends hits for one property. Values set on the tracker (tracking ID "&tid", screen name "&cd")
 * go with every hit; a hit's own values win. With no Analytics service here, each hit is written
 * to the log (tag "GAv4", verbose).
 */
public class Tracker {
	private static final String TAG = "GAv4";

	private final HashMap<String, String> mParams = new HashMap<String, String>();

	Tracker(String trackingId) {
		mParams.put("&tid", trackingId);
	}

	/** null takes the screen name off. */
	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	private void set(String key, String value) {
		if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
	}

	/** params: a hit made by a HitBuilders builder. */
	public void send(Map<String, String> params) {
		TreeMap<String, String> hit = new TreeMap<String, String>(mParams);
		if (params != null) {
			hit.putAll(params);
		}
		Log.v(TAG, "hit " + hit);
	}
}
