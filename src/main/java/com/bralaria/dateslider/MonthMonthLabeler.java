/*
 * A ScrollLayout.Labeler that moves a time by whole months with Calendar.add and names it with
 * SimpleDateFormat in the default locale.
 */
package com.bralaria.dateslider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Labels a slider by months, one month a step. The
 * label is the month's name, followed by the year when withYear is true.
 */
public class MonthMonthLabeler implements ScrollLayout.Labeler {

  private final SimpleDateFormat mFormat;

  public MonthMonthLabeler(DateSlider dateSlider, boolean withYear) {
    mFormat = new SimpleDateFormat(withYear ? "MMMM yyyy" : "MMMM");
  }

  public long add(long time, int steps) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    // Calendar.add clamps the day: one month on from the 31st lands on the last day of a shorter
    // month, and stepping back then keeps that smaller day.
    cal.add(Calendar.MONTH, steps);
    return cal.getTimeInMillis();
  }

  public String getLabel(long time) {
    return mFormat.format(new Date(time));
  }

}
