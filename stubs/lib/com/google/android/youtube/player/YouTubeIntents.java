package com.google.android.youtube.player;

import android.content.Context;

/* Compile-only skeleton: the area writes the real class. */
public class YouTubeIntents {
	public static boolean isYouTubeInstalled(Context context) { return false; }
	public static int getInstalledYouTubeVersionCode(Context context) { return 0; }
}
