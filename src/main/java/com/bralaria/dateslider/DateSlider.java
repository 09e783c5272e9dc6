package com.bralaria.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/* Compile-only skeleton: the area writes the real class. */
public class DateSlider extends Dialog {
	public interface OnDateSetListener { void onDateSet(DateSlider view, Calendar selectedDate); }
	protected Calendar mTime;
	protected TextView mTitleText;
	protected List<ScrollLayout> mScrollerList;
	public DateSlider(Context context, OnDateSetListener listener, Calendar initialTime) { super(context); }
	protected void addSlider(ScrollLayout scroller, int index, LinearLayout.LayoutParams params) {}
	protected void setListeners() {}
	protected void setTitle() {}
}
