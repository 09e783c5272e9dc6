// Stand-in for the YouTube Android Player API's YouTubeIntents, not the real library: only the
// members the app calls, answered from the packages the PackageManager reports.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

public final class YouTubeIntents {
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    public static boolean isYouTubeInstalled(Context context) {
        return getInstalledYouTubeVersionCode(context) != -1;
    }

    /** The installed YouTube app's versionCode, or -1 when it is not installed. */
    public static int getInstalledYouTubeVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
