/*
 * Hosts a YouTubePlayerView built in code, initialises it with the app's API key and acts as its
 * listener. On success it loads the video named by the launching intent. On failure it finishes
 * with a result intent that carries the video id and error method copied from that intent.
 */
package com.pridalor.nm.view;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.pridalor.nm.R;

/**
 * The in-app YouTube player, started by MediaGridView with "YOUTUBE_VIDEO_ID" and
 * "YOUTUBE_ERROR_METHOD": it plays the video once the player has initialised. When the player
 * fails to initialise, the screen returns "onError" with the video id and the error method, and
 * MediaGridView starts the video that way instead.
 */
public class VideoViewActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YouTubePlayerView playerView = new YouTubePlayerView(this);
        setContentView(playerView);
        // Initialisation reports back through this activity's OnInitializedListener methods.
        playerView.initialize(getString(R.string.YOUTUBE_API_KEY), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // loadVideo also starts playback once the video has loaded.
        player.loadVideo(getIntent().getStringExtra("YOUTUBE_VIDEO_ID"));
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Intent data = new Intent();
        data.putExtra("onError", true);
        data.putExtra("YOUTUBE_VIDEO_ID", getIntent().getStringExtra("YOUTUBE_VIDEO_ID"));
        data.putExtra("YOUTUBE_ERROR_METHOD", getIntent().getStringExtra("YOUTUBE_ERROR_METHOD"));
        // The result code is RESULT_OK even on failure, so the caller must read the "onError"
        // extra to tell the two cases apart.
        setResult(RESULT_OK, data);
        finish();
    }
}
