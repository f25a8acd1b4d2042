/*
 * A compound view that puts a date picker and a 24-hour time picker in two tabs of a TabHost. It
 * exposes one init call and getters for each field. Both pickers come from the inflated layout,
 * and InnerListener hands them back as tab content by tag.
 */
package ru.garvara.calendar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TimePicker;

import ru.garvara.calendar.lite.R;

public final class DateTimePicker extends FrameLayout {

  private static final String TAG_DATE = "date";
  private static final String TAG_TIME = "time";

  private final TabHost mTabHost;
  private final DatePicker mDatePicker;
  private final TimePicker mTimePicker;

  public DateTimePicker(Context context) {
    this(context, null);
  }

  public DateTimePicker(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater inflater = LayoutInflater.from(context);
    // The layout is inflated straight into this frame, so the TabHost and both pickers become its
    // descendants.
    inflater.cloneInContext(context).inflate(R.layout.date_time_picker_raw, this);

    mTabHost = (TabHost) findViewById(android.R.id.tabhost);
    mDatePicker = (DatePicker) findViewById(R.id.date_picker);
    mTimePicker = (TimePicker) findViewById(R.id.time_picker);

    InnerListener listener = new InnerListener();

    mTabHost.setOnTabChangedListener(listener);

    mTimePicker.setIs24HourView(true);

    // setup() must run before addTab when the TabHost is found by id instead of being hosted by a
    // TabActivity.
    mTabHost.setup();

    TabHost.TabSpec spec = mTabHost.newTabSpec(TAG_DATE)
      .setIndicator(context.getString(R.string.date))
      .setContent(listener);
    mTabHost.addTab(spec);
    spec = mTabHost.newTabSpec(TAG_TIME)
      .setIndicator(context.getString(R.string.time))
      .setContent(listener);
    mTabHost.addTab(spec);
  }

  /**
   * monthOfYear is zero-based, as in DatePicker, so 0 means January; hourOfDay runs from 0 to 23
   * because the picker is set to 24-hour view. A null listener means date changes send no
   * callback.
   */
  public void init(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
    mDatePicker.init(year, monthOfYear, dayOfMonth, null);
    mTimePicker.setCurrentHour(hourOfDay);
    mTimePicker.setCurrentMinute(minute);
  }

  public int getYear() {
    return mDatePicker.getYear();
  }

  public int getMonth() {
    // Zero-based, so March returns 2.
    return mDatePicker.getMonth();
  }

  public int getDayOfMonth() {
    return mDatePicker.getDayOfMonth();
  }

  public int getHourOfDay() {
    return mTimePicker.getCurrentHour();
  }

  public int getMinute() {
    return mTimePicker.getCurrentMinute();
  }

  private class InnerListener implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {

    /**
     * Registered on the TabHost but does nothing; switching tabs has no side effect.
     */
    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    public View createTabContent(String tag) {
      // Only the two tags added in the constructor are ever requested; any other tag returns null.
      View view = null;
      if (tag.equals(TAG_DATE)) view = mDatePicker;
      else if (tag.equals(TAG_TIME)) view = mTimePicker;

      return view;
    }
  }


}
