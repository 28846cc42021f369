// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage, written from the project's
// calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A message from Firebase Cloud Messaging, as the extras of the Intent that delivers it: the
 * sender in "from", the type in "message_type", the notification part in "gcm.notification.*"
 * (or "gcm.n.*") keys, and every other key not starting with "google." or "gcm." as the data.
 */
public final class RemoteMessage {
	private final Bundle mBundle;
	private Map<String, String> mData;
	private Notification mNotification;

	public RemoteMessage(Bundle bundle) {
		mBundle = bundle;
	}

	public String getFrom() {
		return mBundle.getString("from");
	}

	public String getMessageType() {
		return mBundle.getString("message_type");
	}

	/** The data pairs (never null). */
	public Map<String, String> getData() {
		if (mData == null) {
			HashMap<String, String> data = new HashMap<String, String>();
			for (String key : mBundle.keySet()) {
				Object value = mBundle.get(key);
				if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
						&& !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
					data.put(key, (String) value);
				}
			}
			mData = Collections.unmodifiableMap(data);
		}
		return mData;
	}

	/** The notification part, or null when the message has none. */
	public Notification getNotification() {
		if (mNotification == null && (mBundle.getString("gcm.n.e") != null || hasNotificationKey())) {
			mNotification = new Notification(mBundle);
		}
		return mNotification;
	}

	private boolean hasNotificationKey() {
		for (String key : mBundle.keySet()) {
			if (key.startsWith("gcm.notification.") || key.startsWith("gcm.n.")) {
				return true;
			}
		}
		return false;
	}

	public static class Notification {
		private final String mBody;

		Notification(Bundle bundle) {
			mBody = value(bundle, "body");
		}

		private static String value(Bundle bundle, String name) {
			String v = bundle.getString("gcm.n." + name);
			return v != null ? v : bundle.getString("gcm.notification." + name);
		}

		public String getBody() {
			return mBody;
		}
	}
}
