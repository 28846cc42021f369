// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService, written from the
// project's calls.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told when the app's token changes. The host starts it with the action INSTANCE_ID_EVENT
 * ("com.google.firebase.INSTANCE_ID_EVENT"), and the subclass's onTokenRefresh runs on the main
 * thread; the service then stops itself.
 */
public class FirebaseInstanceIdService extends Service {
	private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

	public FirebaseInstanceIdService() {
	}

	/** Read the new token with FirebaseInstanceId.getInstance().getToken(). */
	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
			onTokenRefresh();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
