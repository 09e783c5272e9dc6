package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/* Compile-only skeleton: the area writes the real class. */
public class GcmListenerService extends Service {
	public IBinder onBind(Intent intent) { return null; }
	public void onMessageReceived(String from, Bundle data) {}
}
