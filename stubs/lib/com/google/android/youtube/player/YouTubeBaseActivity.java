// Stand-in for the YouTube Android Player API's YouTubeBaseActivity, not the real library: the
// activity a YouTubePlayerView is shown in; it adds nothing to Activity here.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
