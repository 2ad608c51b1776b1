/*
 * Shows the calendar grid and reacts to taps on its cells. When started with ACTION_PICK or
 * ACTION_GET_CONTENT, a tap returns the tapped date and closes the screen. Otherwise, tapping day
 * 1 pages back a month, tapping the number of the shown month's last day pages forward, and a
 * toast then names the new month. The view reports taps through OnCellTouchListener, which
 * onCreate registers.
 */
package com.evdedor.android.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.elgin.appitise.R;

public class CalendarActivity extends Activity implements OnCellTouchListener
{
	CalendarView calendarView = null;
	
	private Handler handler = new Handler();
	
	@Override
	public final void onMonthChanged()
	{
	}
	
	@Override
	public final void onCellTouch(Cell cell)
	{
		String action = getIntent().getAction();
		if ((Intent.ACTION_PICK.equals(action)) || (Intent.ACTION_GET_CONTENT.equals(action)))
		{
			int year = this.calendarView.monthHelper.getYear();
			int month = this.calendarView.monthHelper.getMonth();
			int day = cell.getDay();
			// a day outside the shown month belongs to the next month (early days) or the previous one
			if ((cell instanceof OutOfMonthCell))
			{
				// Out-of-month days under 15 lie after the shown month and the rest lie before it.
				// For example, with December (11) shown, a gray 3 gives January (0) of the next
				// year.
				if (day < 15)
				{
					if (month == 11)
					{
						month = 0;
						year++;
					}
					else
					{
						month++;
					}
				}
				else if (month == 0)
				{
					month = 11;
					year--;
				}
				else
				{
					month--;
				}
			}
			Intent intent = new Intent();
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			// The month in the result is 0-based.
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			int day = cell.getDay();
			if (day == 1)
			{
				this.calendarView.previousMonth();
			}
			else
			{
				if (this.calendarView.monthHelper.getNumberOfDaysInMonth() != day) {
					return;
				}
				this.calendarView.nextMonth();
			}
			// The toast is posted so it runs after this tap's handling, when calendarView already
			// shows the new month.
			this.handler.post(new MonthToastRunnable(this));
		}
	}
	
	@Override
	public final void onMonthChanging()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_calendar);
		this.calendarView = ((CalendarView)findViewById(R.id.calendar));
		this.calendarView.setOnCellTouchListener(this);
		if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
			// INVISIBLE, so the hint keeps its space in the layout.
			findViewById(R.id.hint).setVisibility(View.INVISIBLE);
		}
	}
}
