package com.evdedor.android.calendar;

import android.text.format.DateUtils;
import android.widget.Toast;

final class MonthToastRunnable
  implements Runnable
{
  private CalendarActivity activity;
  
  MonthToastRunnable(CalendarActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // 10 is DateUtils.LENGTH_LONG, which gives the full month name; duration 0 is a short toast.
    Toast.makeText(this.activity, DateUtils.getMonthString(this.activity.calendarView.monthHelper.getMonth(), 10) + " " + this.activity.calendarView.monthHelper.getYear(), 0).show();
  }
}
