package com.bralaria.dateslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/* Compile-only skeleton: the area writes the real class. */
public class ScrollLayout extends LinearLayout {
	public ScrollLayout(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setLabeler(MonthMonthLabeler labeler, long time, int objWidth, int objHeight) {}
}
