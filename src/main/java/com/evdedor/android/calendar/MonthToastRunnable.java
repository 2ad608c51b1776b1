/*
 * Shows a short toast with the full name of the activity's shown month followed by the year. The
 * month is read when the toast runs, so it reflects any change made before the post.
 */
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
    // LENGTH_LONG gives the full month name.
    Toast.makeText(this.activity, DateUtils.getMonthString(this.activity.calendarView.monthHelper.getMonth(), DateUtils.LENGTH_LONG) + " " + this.activity.calendarView.monthHelper.getYear(), Toast.LENGTH_SHORT).show();
  }
}
