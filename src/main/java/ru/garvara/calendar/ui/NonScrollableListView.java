package ru.garvara.calendar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for a list inside a scrolling row, where a ListView would
 * otherwise show only its first row.
 */
public class NonScrollableListView extends ListView {

  public NonScrollableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // AT_MOST with the largest size a spec holds makes ListView measure every row.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
  }

  /**
   * The rows only show, so taps and long presses on them go on to the row that holds the list.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return false;
  }
}
