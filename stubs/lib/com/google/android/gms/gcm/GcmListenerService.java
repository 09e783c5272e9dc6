// Stand-in for Play services' GCM (com.google.android.gms.gcm), not the real library.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Play services' GcmListenerService, not the real library. A push intent started on
 * the service (action com.google.android.c2dm.intent.RECEIVE) reaches onMessageReceived with its
 * "from" extra as the sender and its extras as the data.
 */
public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			Bundle data = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
			// Called on the main thread here, while Play services calls onMessageReceived on a
			// background thread.
			onMessageReceived(intent.getStringExtra("from"), data);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
