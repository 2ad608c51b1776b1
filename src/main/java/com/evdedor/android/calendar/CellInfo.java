/*
 * Holds one grid date while the grid is built: its Calendar, whether it falls in the shown month,
 * and its day number read once at construction.
 */
package com.evdedor.android.calendar;

import java.util.Calendar;

final class CellInfo
{
  public Calendar calendar;
  private CalendarView view;
  public boolean withinMonth;
  public int dayOfMonth;
  
  public CellInfo(CalendarView v, Calendar cal)
  {
    this(v, cal, false);
  }
  
  public CellInfo(CalendarView v, Calendar cal, boolean withinMonth)
  {
    this.view = v;
    this.calendar = cal;
    this.withinMonth = withinMonth;
    this.dayOfMonth = this.calendar.get(Calendar.DAY_OF_MONTH);
  }
}
