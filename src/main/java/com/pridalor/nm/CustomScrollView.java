/*
 * Provides a ScrollView whose touch interception can be switched off, so that child views keep the
 * whole gesture. While the flag is on, it never intercepts. It still passes each DOWN and CANCEL
 * to its own onTouchEvent, so its scroll state sees where a gesture starts and ends. While the
 * flag is off, the standard ScrollView behaviour applies.
 */
package com.pridalor.nm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	/**
	 * Boxed, so passing null to the setter would throw when onInterceptTouchEvent unboxes it.
	 */
	Boolean useOnInterceptTouchEvent = true;
	
	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUseOnInterceptTouchEvent(Boolean value) {
		this.useOnInterceptTouchEvent = value;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;

		if (useOnInterceptTouchEvent) {
			int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					super.onTouchEvent(ev);
					break;
				case MotionEvent.ACTION_CANCEL:
					super.onTouchEvent(ev);
					break;
				default:
					break;
			}
		} else {
			result = super.onInterceptTouchEvent(ev);
		}
		
		return result;
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		return true; // always consume event
	}
	
}
