package com.pridalor.nm.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The in-app YouTube player, started by MediaGridView with "YOUTUBE_VIDEO_ID" and
 * "YOUTUBE_ERROR_METHOD". The YouTube player service can't be had here, so the player fails to
 * initialise at once: the screen returns "onError" with the video id and the error method, and
 * MediaGridView starts the video that way instead.
 */
public class VideoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitializationFailure();
    }

    void onInitializationFailure() {
        Intent data = new Intent();
        data.putExtra("onError", true);
        data.putExtra("YOUTUBE_VIDEO_ID", getIntent().getStringExtra("YOUTUBE_VIDEO_ID"));
        data.putExtra("YOUTUBE_ERROR_METHOD", getIntent().getStringExtra("YOUTUBE_ERROR_METHOD"));
        setResult(RESULT_OK, data);
        finish();
    }
}
