package com.pridalor.nm.view;

import android.app.Activity;

/* Compile-only skeleton: the area writes the real class. */
public class VideoViewActivity extends Activity {
}
