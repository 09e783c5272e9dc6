package com.bralaria.dateslider;

/* Compile-only skeleton: the area writes the real class. */
public class MonthMonthLabeler {
	public MonthMonthLabeler(DateSlider slider, boolean b) {}
}
