package com.bralaria.dateslider;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

/* Compile-only skeleton: the area writes the real class. */
public class DateTimeSlider extends DateSlider {
	public DateTimeSlider(Context context, OnDateSetListener listener, Calendar time, String extraLbl, View.OnClickListener extraListener) { super(context, listener, time); }
}
