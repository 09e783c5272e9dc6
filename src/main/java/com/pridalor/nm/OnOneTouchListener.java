/*
 * Splits touches into down and up callbacks for subclasses, and filters only the up by time.
 */
package com.pridalor.nm;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that hands on the down and the up of one touch: an up within half a second of
 * the last one handed on is ignored, so a double tap acts once.
 */
public abstract class OnOneTouchListener implements View.OnTouchListener {
	private static final long MIN_INTERVAL_MS = 500;
	private long lastUpTime = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Every down is handed on, with no time check.
		case MotionEvent.ACTION_DOWN:
			return onOneTouchDown(v, event);
		case MotionEvent.ACTION_UP:
			long now = SystemClock.elapsedRealtime();
			// A dropped up still returns true, so the event counts as consumed and the view does
			// nothing more with it.
			if (lastUpTime != 0 && now - lastUpTime < MIN_INTERVAL_MS)
				return true;
			lastUpTime = now;
			return onOneTouchUp(v, event);
		}
		// Other actions, such as MOVE or CANCEL, return false and reach neither callback.
		return false;
	}

	public abstract boolean onOneTouchDown(View v, MotionEvent event);

	public abstract boolean onOneTouchUp(View v, MotionEvent event);
}
