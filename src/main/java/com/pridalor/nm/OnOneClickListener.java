/*
 * Filters clicks by time so that subclasses act once per burst, by implementing onOneClick instead
 * of onClick.
 */
package com.pridalor.nm;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that hands on one click at a time: a second click within half a second of the
 * last one handed on is ignored.
 */
public abstract class OnOneClickListener implements View.OnClickListener {
	private static final long MIN_INTERVAL_MS = 500;
	private long lastClickTime = 0;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// A lastClickTime of 0 means no click yet, so the first click always passes. The gap
		// counts from the last click handed on: clicks at 0.0 s, 0.3 s and 0.6 s hand on the first
		// and the third, since 0.6 − 0.0 ≥ 0.5.
		if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS)
			return;
		lastClickTime = now;
		onOneClick(v);
	}

	public abstract void onOneClick(View v);
}
