// Stand-in for the GCM client library (com.google.android.gcm), not the real library.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar, not the real library. There is no GCM
 * server to ask: register makes up a registration id and delivers it to the app's GCMIntentService
 * as a registration intent, which stores it in prefs (getRegistrationId reads it back).
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "GCMRegistrar";
	private static final String PROPERTY_REG_ID = "RegistrationId";

	private GCMRegistrar() {
	}

	/**
	 * Does nothing in this stub, while the GCM library throws UnsupportedOperationException on a
	 * device without GCM support.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Does nothing here, while the library throws IllegalStateException for a manifest lacking GCM
	 * entries.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", "stand-in-" + UUID.randomUUID());
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}
}
