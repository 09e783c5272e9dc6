package com.pridalor.nm.model.message;

import android.content.Context;

/* Compile-only skeleton: the area writes the real class. */
public class PushDataMessage {
	public static void sendFromThread(Context context, String regId, String error) {}
}
