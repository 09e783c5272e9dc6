// Stand-in for the YouTube Android Player API's YouTubePlayerView, not the real library: with no
// player service here, it initialises when the PackageManager reports the YouTube app installed
// and enabled, and its player shows the id of the video it plays. The developer key is not checked.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    /**
     * The listener is called before initialize returns, while the library reports the result
     * later, once it has bound to the YouTube service.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        ApplicationInfo youTube;
        try {
            youTube = getContext().getPackageManager().getApplicationInfo(YouTubeIntents.YOUTUBE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
            return;
        }
        if (!youTube.enabled) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_DISABLED);
            return;
        }
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                setText("Playing " + videoId);
            }
        }, false);
    }
}
