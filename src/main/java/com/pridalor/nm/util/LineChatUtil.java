package com.pridalor.nm.util;

import android.content.Context;

/* Compile-only skeleton: the area writes the real class. */
public class LineChatUtil {
	public static boolean exists(Context context) { return false; }
	public static void sendMessage(Context context, String text) {}
}
