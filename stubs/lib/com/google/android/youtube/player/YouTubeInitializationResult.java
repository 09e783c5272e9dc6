// Stand-in for the YouTube Android Player API's YouTubeInitializationResult, not the real library:
// only the failures the YouTubePlayerView stand-in reports.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING,
    SERVICE_DISABLED
}
