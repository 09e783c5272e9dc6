/*
 * Builds a picker dialog in code: a title line, a vertical box that subclasses fill with
 * ScrollLayout sliders, and a row of two equal-width buttons. mTime is the one time that every
 * slider shares. A subclass's onCreate must call super.onCreate first so that mLayout exists. It
 * then adds sliders through addSlider, puts them in mScrollerList and calls setListeners, which
 * ties each slider's scroll back to mTime, the other sliders and the title.
 */
package com.bralaria.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalor.nm.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A dialog of sliders. Each slider moves mTime by its own step and every slider then shows the new
 * time. OK hands mTime to the listener. The second button cancels, or, when a label and a
 * listener are given, carries that label and runs that listener instead.
 */
public class DateSlider extends Dialog {

  public interface OnDateSetListener {
    public void onDateSet(DateSlider view, Calendar selectedDate);
  }

  protected OnDateSetListener onDateSetListener;
  /**
   * The one time all sliders show, held by this dialog; OK passes this same Calendar object to the
   * listener, not a copy.
   */
  protected Calendar mTime;
  protected TextView mTitleText;
  /**
   * Subclasses fill this list; setListeners walks it, so a slider added after that call gets no
   * scroll listener.
   */
  protected List<ScrollLayout> mScrollerList = new ArrayList<ScrollLayout>();
  protected LinearLayout mLayout;
  protected String extraButtonLbl;
  protected View.OnClickListener extraButtonListener;

  public DateSlider(Context context, OnDateSetListener listener, Calendar time) {
    // Null label and listener, so the second button is a plain Cancel.
    this(context, listener, time, null, null);
  }

  /**
   * The given time is copied, so moving the sliders leaves the caller's Calendar as it is.
   */
  public DateSlider(Context context, OnDateSetListener listener, Calendar time, String buttonLbl, View.OnClickListener buttonListener) {
    super(context);
    onDateSetListener = listener;
    mTime = Calendar.getInstance();
    mTime.setTimeInMillis(time.getTimeInMillis());
    extraButtonLbl = buttonLbl;
    extraButtonListener = buttonListener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Asked here, before setContentView at the end of onCreate, because a window feature must be
    // requested before content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    LinearLayout root = new LinearLayout(getContext());
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(Color.WHITE);
    root.setPadding(10, 10, 10, 10);

    mTitleText = new TextView(getContext());
    mTitleText.setTextColor(Color.DKGRAY);
    mTitleText.setTextSize(18);
    root.addView(mTitleText);

    // Subclasses add their sliders here with addSlider.
    mLayout = new LinearLayout(getContext());
    mLayout.setOrientation(LinearLayout.VERTICAL);
    root.addView(mLayout);

    LinearLayout buttons = new LinearLayout(getContext());
    Button okButton = new Button(getContext());
    okButton.setText(R.string.OK_LBL_TAG);
    okButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Dismisses first, then reports, so the listener sees mTime as the last scroll left it.
        dismiss();
        onDateSetListener.onDateSet(DateSlider.this, mTime);
      }
    });
    // Width 0 with weight 1 on both buttons splits the row in half, whatever the label lengths.
    buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

    Button cancelButton = new Button(getContext());
    // The choice rests on the listener alone: a label given without a listener still leaves
    // Cancel, and a listener given without a label still replaces it.
    if (extraButtonListener != null) {
      cancelButton.setText(extraButtonLbl);
      // This path does not dismiss the dialog; whether it closes is left to the given listener.
      cancelButton.setOnClickListener(extraButtonListener);
    }
    else {
      cancelButton.setText(R.string.CANCEL_LBL_TAG);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          dismiss();
        }
      });
    }
    buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    root.addView(buttons);

    setContentView(root);
  }

  protected void addSlider(ScrollLayout scroller, int index, LinearLayout.LayoutParams lp) {
    // index places the slider among the children already in mLayout, so it must lie between 0 and
    // the current child count, as LinearLayout.addView requires.
    mLayout.addView(scroller, index, lp);
  }

  /**
   * Call once every slider is in mScrollerList: a move on any of them sets mTime, moves the
   * others to it and refreshes the title.
   */
  protected void setListeners() {
    for (ScrollLayout scroller : mScrollerList) {
      scroller.setOnScrollListener(new ScrollLayout.OnScrollListener() {
        // time is the moved slider's new value; setting it on every slider, the moved one
        // included, redraws all three labels of each from the same instant.
        public void onScroll(long time) {
          mTime.setTimeInMillis(time);
          for (ScrollLayout other : mScrollerList) {
            other.setTime(time);
          }
          setTitle();
        }
      });
    }
    // Shows the starting time in the title before any scroll.
    setTitle();
  }

  protected void setTitle() {
    // mTitleText is created in onCreate, so a call before the dialog is built leaves the title
    // unchanged.
    if (mTitleText != null) {
      // Medium date and short time in the default locale, formatted from mTime.
      mTitleText.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(mTime.getTime()));
    }
  }

}
