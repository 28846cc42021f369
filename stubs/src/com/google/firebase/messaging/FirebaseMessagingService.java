// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService, written from the
// project's calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives Firebase Cloud Messaging messages. The host starts it with the action MESSAGING_EVENT
 * ("com.google.firebase.MESSAGING_EVENT") and the message in the Intent's extras (see
 * RemoteMessage); the subclass's onMessageReceived runs on the main thread, and the service then
 * stops itself.
 */
public class FirebaseMessagingService extends Service {
	private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

	public FirebaseMessagingService() {
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
