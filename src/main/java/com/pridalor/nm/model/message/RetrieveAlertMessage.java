package com.pridalor.nm.model.message;

import android.content.Context;

/* Compile-only skeleton: the area writes the real class. */
public class RetrieveAlertMessage {
	public static void send(Context context, int alertId, boolean a, boolean b) {}
}
