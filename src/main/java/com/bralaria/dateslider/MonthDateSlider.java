/*
 * Provides a date-picker dialog with month precision, built on DateSlider. onCreate adds one
 * scroller that starts at mTime and is labelled by MonthMonthLabeler, records it in mScrollerList
 * and only then calls setListeners(). setTitle shows the chosen month.
 */
package com.bralaria.dateslider;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pridalor.nm.R;

import java.util.Calendar;

/**
 * This class is used for selecting a date with month precision
 */
public class MonthDateSlider extends DateSlider {

  public MonthDateSlider(Context context, OnDateSetListener listener, Calendar time) {
    super(context, listener, time);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    // Create a month scroller
    ScrollLayout mMonthScroller = (ScrollLayout)inflater.inflate(R.layout.scroller, null);
    // The scroller starts at the current mTime value in milliseconds, so the dialog opens on the
    // month it was given.
    mMonthScroller.setLabeler(new MonthMonthLabeler(this, false), mTime.getTimeInMillis(), 150, 60);
    addSlider(mMonthScroller, 0, lp);
    mScrollerList.add(mMonthScroller);

    setListeners();
  }

  @Override
  protected void setTitle() {
    if (mTitleText != null) {
      // Skipped when no title view exists; %tm prints only the two-digit month of mTime, e.g.
      // March gives 03.
      mTitleText.setText(getContext().getString(R.string.SELECTED_DATE_LBL_TAG) + String.format(": %tm", mTime));
    }
  }

}
