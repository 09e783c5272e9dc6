/*
 * A LinearLayout inflated from R.layout.scroller: onFinishInflate finds its three TextViews and
 * makes the outer two step the time back or forward. setLabeler must be called before setTime or
 * any tap, because both use mLabeler. setOnScrollListener must be called before the first tap,
 * because scroll calls mListener directly.
 */
package com.bralaria.dateslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalor.nm.R;

/**
 * One slider of a DateSlider, the root of R.layout.scroller. It shows the labels of the time one step back, the time itself and one step on;
 * tapping a neighbour moves the time by that step and tells the listener.
 */
public class ScrollLayout extends LinearLayout {

  public interface Labeler {
    /** The time moved by the given number of steps (negative goes back). */
    public long add(long time, int steps);
    public String getLabel(long time);
  }

  public interface OnScrollListener {
    public void onScroll(long time);
  }

  private Labeler mLabeler;
  private long mTime;
  private OnScrollListener mListener;
  private TextView[] mLabels;

  /**
   * Inflation from XML uses this two-argument constructor.
   */
  public ScrollLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The layout must hold these three ids: index 0 shows the previous step, 1 the current time, 2
    // the next step.
    mLabels = new TextView[] { (TextView)findViewById(R.id.scrollerPrevTV),
        (TextView)findViewById(R.id.scrollerTimeTV), (TextView)findViewById(R.id.scrollerNextTV) };
    mLabels[0].setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        scroll(-1);
      }
    });
    mLabels[2].setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        scroll(1);
      }
    });
  }

  /**
   * objWidth and objHeight (dp) bound each label's width and set its height.
   */
  public void setLabeler(Labeler labeler, long time, int objWidth, int objHeight) {
    mLabeler = labeler;
    float density = getResources().getDisplayMetrics().density;
    for (TextView label : mLabels) {
      // dp times screen density gives pixels: 150 dp on a density-2 screen gives a 300-pixel
      // maximum width.
      label.setMaxWidth((int)(objWidth * density));
      label.setHeight((int)(objHeight * density));
    }
    // Runs only after mLabeler is assigned, because setTime calls it.
    setTime(time);
  }

  public void setTime(long time) {
    mTime = time;
    // Both neighbours are worked out fresh from time on every call: with the 5-minute labeler at
    // 10:00 the labels read :55, :00 and :05.
    mLabels[0].setText(mLabeler.getLabel(mLabeler.add(time, -1)));
    mLabels[1].setText(mLabeler.getLabel(time));
    mLabels[2].setText(mLabeler.getLabel(mLabeler.add(time, 1)));
  }

  public void setOnScrollListener(OnScrollListener listener) {
    mListener = listener;
  }

  void scroll(int steps) {
    // Moves first, so mTime already holds the new value when the listener gets it; in DateSlider
    // that listener then calls setTime on this slider again with the same time.
    setTime(mLabeler.add(mTime, steps));
    mListener.onScroll(mTime);
  }

}
