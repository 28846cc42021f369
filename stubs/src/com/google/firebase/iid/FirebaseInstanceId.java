// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, written from the project's
// calls.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The app install's Firebase instance ID and its messaging token. With no Firebase service to hand
 * out tokens, the token is made on this device once per install (random) and kept in the app's
 * SharedPreferences, so it stays the same until the app's data is cleared.
 */
public class FirebaseInstanceId {
	private static final String PREFS = "com.google.firebase.iid.FirebaseInstanceId";
	private static final String KEY_TOKEN = "token";

	private static FirebaseInstanceId sInstance;

	private final Context mContext;

	private FirebaseInstanceId(Context context) {
		mContext = context;
	}

	/** The instance of the running application (found through ActivityThread.currentApplication). */
	public static synchronized FirebaseInstanceId getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseInstanceId(currentApplication());
		}
		return sInstance;
	}

	private static Application currentApplication() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no current application", e);
		}
	}

	/** This install's token: an instance ID and a random part, "id:APA91b...". */
	public String getToken() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		synchronized (FirebaseInstanceId.class) {
			String token = prefs.getString(KEY_TOKEN, null);
			if (token == null) {
				token = random(8) + ":APA91b" + random(105);
				prefs.edit().putString(KEY_TOKEN, token).apply();
			}
			return token;
		}
	}

	/** n random bytes in URL-safe Base64 without padding. */
	private static String random(int n) {
		byte[] bytes = new byte[n];
		new SecureRandom().nextBytes(bytes);
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
