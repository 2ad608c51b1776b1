/*
 * A grid cell for a day outside the shown month, drawn with light gray text; the activity checks
 * for this type to shift the picked month.
 */
package com.evdedor.android.calendar;

import android.graphics.Color;
import android.graphics.Rect;

import java.util.Calendar;

public final class OutOfMonthCell extends Cell
{
  private CalendarView calendarView;
  
  public OutOfMonthCell(CalendarView calendarView, Calendar cal, Rect bounds)
  {
    super(cal, bounds, 26.0F);
    this.calendarView = calendarView;
    this.textPaint.setColor(Color.LTGRAY);
  }
}
