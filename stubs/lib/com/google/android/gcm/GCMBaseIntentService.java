package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/* Compile-only skeleton: the area writes the real class. */
public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService(String... senderIds) { super("GCM"); }
	protected void onHandleIntent(Intent intent) {}
	protected abstract void onError(Context context, String errorId);
	protected boolean onRecoverableError(Context context, String errorId) { return true; }
	protected abstract void onMessage(Context context, Intent intent);
	protected abstract void onRegistered(Context context, String regId);
	protected abstract void onUnregistered(Context context, String regId);
}
