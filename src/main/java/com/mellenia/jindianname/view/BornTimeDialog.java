/*
 * Lets the user pick a birth year, month, day and hour on four scrolling wheels, and passes the
 * choice to a SearchPage callback. onCreate styles the wheels and then calls setupWheels. That
 * method fills the year, month and hour lists, seeds the selection from the given BornDataObject
 * and builds the day list through updateDays. The four index fields are the shared state: each
 * wheel listener writes its own index, a year or month change rebuilds the day list, and confirm
 * turns the indexes back into values.
 */
package com.mellenia.jindianname.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.table.BornDataObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BornTimeDialog extends Dialog implements View.OnClickListener {

  /* 结果回调 */
  private SearchPage callback;

  private String tag = BornTimeDialog.class.getSimpleName();

  private TextView bornTimeLabel;

  private RelativeLayout cancelButton;
  private RelativeLayout okButton;

  private WheelView yearWheel;
  private WheelView monthWheel;
  private WheelView dateWheel;
  private WheelView timeWheel;
  private String[] hourItems;

  private List<Integer> yearList;
  private List<Integer> monthList;
  private List<Integer> dayList;

  private int selectedYear;
  private int selectedMonth;
  private int selectedDay;

  private int minYear;

  /**
   * Positions in yearList, monthList, dayList and hourItems, kept in step with the wheels only by
   * the select listeners and the initial setup.
   */
  private int yearIndex;
  private int monthIndex;
  private int dayIndex;
  private int hourIndex;

  /**
   * A year of 0 means no stored date, so setup falls back to today. Otherwise month is read as a
   * zero-based index and day as the day of the month itself.
   */
  private BornDataObject bornData;

  public BornTimeDialog(BornDataObject bornData, SearchPage callback, Activity context, int theme) {
    super(context, theme);

    this.bornData = bornData;
    this.callback = callback;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_born_time);
    setCanceledOnTouchOutside(true);

    cancelButton = (RelativeLayout) findViewById(R.id.br_cancel);
    cancelButton.setOnClickListener(this);
    okButton = (RelativeLayout) findViewById(R.id.br_ok);
    okButton.setOnClickListener(this);
    bornTimeLabel = (TextView) findViewById(R.id.born_time_label);
    bornTimeLabel.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));

    yearWheel = (WheelView) findViewById(R.id.year_wv);
    monthWheel = (WheelView) findViewById(R.id.month_wv);
    dateWheel = (WheelView) findViewById(R.id.date_wv);
    timeWheel = (WheelView) findViewById(R.id.time_wv);

    yearWheel.setTextSize(18f);
    yearWheel.setOffset(2);
    yearWheel.setTextColor(Color.rgb(170, 170, 170), Color.rgb(65, 65, 65));
    yearWheel.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));
    yearWheel.setDividerColor(Color.argb(160, 197, 156, 31));

    monthWheel.setTextSize(18f);
    monthWheel.setOffset(2);
    monthWheel.setTextColor(Color.rgb(170, 170, 170), Color.rgb(65, 65, 65));
    monthWheel.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));
    monthWheel.setDividerColor(Color.argb(160, 197, 156, 31));

    dateWheel.setTextSize(18f);
    dateWheel.setOffset(2);
    dateWheel.setTextColor(Color.rgb(170, 170, 170), Color.rgb(65, 65, 65));
    dateWheel.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));
    dateWheel.setDividerColor(Color.argb(160, 197, 156, 31));

    timeWheel.setTextSize(18f);
    // The hour wheel shows one row on each side of the centre instead of two, and its divider is
    // fully transparent.
    timeWheel.setOffset(1);
    timeWheel.setTextColor(Color.rgb(170, 170, 170), Color.rgb(65, 65, 65));
    timeWheel.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));
    timeWheel.setDividerColor(Color.argb(0, 0, 0, 0));

    setupWheels();
  }

  private void setupWheels() {
    int currentYear = AppUtils.getCurrentYear();
    int currentMonth = AppUtils.getCurrentMonth();

    minYear = 1920;
    /* setup year wheel */
    yearList = new ArrayList<>();
    // The upper bound is exclusive, so for a current year of 2024 the list runs from 1920 to 2043,
    // 124 entries.
    for (int i = minYear; i < currentYear + 20; i++) {
      yearList.add(i);
    }
    yearWheel.setItems(yearList);
    yearWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
      @Override
      public void onSelected(int index) {
        BornTimeDialog.this.yearIndex = index;
        // With isInitial false, the day list is refilled for the new year and month, and the
        // current day position is kept unless the new month is too short for it.
        updateDays(
            yearList.get(yearIndex),
            monthList.get(monthIndex),
            dayIndex,
            false);
      }
    });

    /* setup month wheel */
    monthList = new ArrayList<>();
    // Index k holds month k+1, so monthIndex equals a zero-based month number.
    for (int i = 0; i < 12; i++) {
      monthList.add(i + 1);
    }
    monthWheel.setItems(monthList);
    monthWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
      @Override
      public void onSelected(int index) {
        BornTimeDialog.this.monthIndex = index;
        updateDays(
            yearList.get(yearIndex),
            monthList.get(monthIndex),
            dayIndex,
            false);
      }
    });

    /* setup hour wheel */
    hourItems = AppUtils.getHourLabels();
    timeWheel.setItems(hourItems);
    timeWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
      @Override
      public void onSelected(int index) {
        BornTimeDialog.this.hourIndex = index;
      }
    });

    /* setup initial values */
    if (bornData.year == 0) {
      // For a current year of 2024 this gives index 104, the entry for 2024. A dayIndex of 0 tells
      // updateDays to select today.
      yearIndex = currentYear - minYear;
      monthIndex = currentMonth;
      dayIndex = 0;
      hourIndex = 0;
    } else {
      // The stored year must lie between 1920 and the last listed year, or the index falls outside
      // yearList.
      yearIndex = bornData.year - minYear;
      monthIndex = bornData.month;
      // This is the day of the month here, not an index; updateDays subtracts one on the initial
      // call.
      dayIndex = bornData.day;
      hourIndex = bornData.hour;
    }

    yearWheel.setSelectedIndex(yearIndex);
    monthWheel.setSelectedIndex(monthIndex);
    // Must follow the year and month selection, so the day list fits them before the stored day is
    // applied.
    updateDays(yearList.get(yearIndex), monthList.get(monthIndex), dayIndex, true);
    timeWheel.setSelectedIndex(hourIndex);
  }

  /**
   * Rebuilds dayList for the given year and month. index is a day of the month, with 0 meaning
   * today, and is only used when isInitial is true.
   */
  private void updateDays(int year, int month, int index, boolean isInitial) {

    Calendar calendar = Calendar.getInstance();
    // clear() drops the current date and time fields, so only the year and month set next decide
    // the month length. MONTH is zero-based, hence month - 1.
    calendar.clear();
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month - 1);
    // For example, 2024 with month 2 yields 29, and 2023 with month 2 yields 28.
    int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

    // Reuses one list object, so confirm and the listeners always read the current day entries.
    if (dayList == null) {
      dayList = new ArrayList<>();
    } else {
      dayList.clear();
    }
    /* 0 表示默认选中今天，否则把日期换算成列表下标 */
    if (index == 0) {
      index = AppUtils.getCurrentDay() - 1;
    } else {
      index = index - 1;
    }
    for (int i = 0; i < daysInMonth; i++) {
      dayList.add(i + 1);
    }
    dateWheel.setItems(dayList);
    // After a year or month change, the old position is kept if it still fits. If it doesn't, it
    // resets to 0 (the 1st): for example, position 30 (the 31st) when switching to a 28-day
    // February.
    if (isInitial || this.dayIndex >= dayList.size()) {
      // On the initial call this.dayIndex still holds the day itself, so the index is checked.
      if (!isInitial || index >= dayList.size()) {
        this.dayIndex = 0;
      } else {
        // For a stored day of 15, index is 14 and the 15th is selected. If today is the 31st and
        // the month has 30 days, index 30 does not fit, so the 1st is chosen.
        this.dayIndex = index;
      }
      dateWheel.setSelectedIndex(this.dayIndex);
      // The day listener is attached on the initial call and attached again whenever the position
      // is reset.
      dateWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
        @Override
        public void onSelected(int index) {
          Log.e(tag, "mDateWV onSelected:" + index);
          BornTimeDialog.this.dayIndex = index;
        }
      });
    }
  }

  @Override
  public void show() {
    super.show();
    // Runs after super.show(); it centres the window and stretches it over the whole screen with
    // the decor padding removed.
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.gravity = Gravity.CENTER;
    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().getDecorView().setPadding(0, 0, 0, 0);
    getWindow().setAttributes(attributes);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.br_cancel:
        close();
        break;
      case R.id.br_ok:
        confirm();
        break;
    }
  }

  private void close() {
    this.dismiss();
  }

  private void confirm() {
    // Turns the indexes back into values. The month goes out zero-based again by subtracting one,
    // and the hour goes out as a wheel position rather than a label.
    selectedYear = yearList.get(yearIndex);
    selectedMonth = monthList.get(monthIndex);
    selectedDay = dayList.get(dayIndex);

    if (callback != null) {
      callback.setBornTime(selectedYear, selectedMonth - 1, selectedDay, hourIndex);
    }
    this.dismiss();
  }
}
