/*
 * Runs after the base dialog is built and inflates three ScrollLayout sliders for day, hour and
 * minute, each driven by a FieldLabeler. It then joins them with setListeners. Every slider starts
 * from mTime and changes that one shared time, so moving the day slider also relabels the hour and
 * minute sliders.
 */
package com.bralaria.dateslider;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pridalor.nm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Picks a day, an hour and a minute (in steps of 5) with three sliders. buttonLbl
 * and buttonListener make the dialog's second button.
 */
public class DateTimeSlider extends DateSlider {

  public DateTimeSlider(Context context, OnDateSetListener listener, Calendar time, String buttonLbl, View.OnClickListener buttonListener) {
    super(context, listener, time, buttonLbl, buttonListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must come first: it creates mLayout, which addSlider fills.
    super.onCreate(savedInstanceState);

    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    // Steps of 1 day, 1 hour and 5 minutes. Tapping next on the minute slider at 10:58 gives
    // 11:03, because Calendar.add on MINUTE carries into the hour; a starting minute that is not a
    // multiple of 5 is never rounded.
    FieldLabeler[] labelers = { new FieldLabeler(Calendar.DAY_OF_MONTH, 1, "EEE d MMM"),
        new FieldLabeler(Calendar.HOUR_OF_DAY, 1, "HH"), new FieldLabeler(Calendar.MINUTE, 5, ":mm") };
    for (int i = 0; i < labelers.length; i++) {
      ScrollLayout scroller = (ScrollLayout)inflater.inflate(R.layout.scroller, null);
      // Each label is at most 150 dp wide and 60 dp tall, and every slider starts from mTime as
      // copied in the constructor.
      scroller.setLabeler(labelers[i], mTime.getTimeInMillis(), 150, 60);
      addSlider(scroller, i, lp);
      // Added to the list before setListeners below, so each slider gets a scroll listener.
      mScrollerList.add(scroller);
    }

    setListeners();
  }

  /**
   * Steps one Calendar field by a fixed amount and labels the time with a pattern.
   */
  private static class FieldLabeler implements ScrollLayout.Labeler {
    private final int mField;
    private final int mStep;
    private final SimpleDateFormat mFormat;

    FieldLabeler(int field, int step, String pattern) {
      mField = field;
      mStep = step;
      mFormat = new SimpleDateFormat(pattern);
    }

    public long add(long time, int steps) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(time);
      // Calendar.add carries into larger fields, so one day forward from the last day of a month
      // lands on the first day of the next.
      cal.add(mField, steps * mStep);
      return cal.getTimeInMillis();
    }

    public String getLabel(long time) {
      return mFormat.format(new Date(time));
    }
  }

}
