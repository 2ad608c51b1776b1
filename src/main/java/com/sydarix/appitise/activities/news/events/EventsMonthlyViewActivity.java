/*
 * Adds a month grid above the day list. This class is both the grid's touch listener and its data
 * adapter. Touching a cell selects that day and rebuilds the list. Changing month clears the
 * selection, which empties the list until a new day is picked. The grid highlights the selected
 * day and emphasizes days whose date range holds events, and populateRanges refreshes the grid
 * after each reload. onCreate runs the day view's setup first, then swaps in the month layout,
 * selects today and wires the grid and title.
 */
package com.sydarix.appitise.activities.news.events;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.news.FeedDateRange;
import com.elgin.appitise.R;
import com.evdedor.android.calendar.Cell;
import com.evdedor.android.calendar.CellDataAdapter;
import com.evdedor.android.calendar.CalendarView;
import com.evdedor.android.calendar.OnCellTouchListener;

import java.util.Calendar;
import java.util.List;

public class EventsMonthlyViewActivity extends EventsDailyViewActivity
implements OnCellTouchListener, CellDataAdapter {

	CalendarView calendarView;
	private TextView titleView;

	@Override
	public final void onMonthChanged() {
		displayedMonth.set(Calendar.YEAR, calendarView.getYear());
		displayedMonth.set(Calendar.MONTH, calendarView.getMonth());
		titleView.setText(DateFormat.format("MMMM yyyy", displayedMonth));
	}

	/**
	 * Its day is fixed at 15 so that setting any month cannot roll over. With day 31, for example,
	 * setting a 30-day month would overflow into the next month.
	 */
	private Calendar displayedMonth;
	
	@Override
	protected final void putSelectedDateExtra(Intent newIntent) {
		Calendar now  = Calendar.getInstance();
		Calendar firstVisibleDate;

		if(this.getSelectedDate() != null){
			firstVisibleDate = this.getSelectedDate(); 
		}else{
			firstVisibleDate = Calendar.getInstance();
			firstVisibleDate.set(Calendar.YEAR, calendarView.getYear());
			firstVisibleDate.set(Calendar.MONTH, calendarView.getMonth());
			firstVisibleDate.set(Calendar.DAY_OF_MONTH, 1); 

			// but don't go back before today
			if(firstVisibleDate.getTime().getTime() <= now.getTime().getTime()){
				firstVisibleDate = now;
			}
		}

		newIntent.putExtra("dvg_events_selectedDate", firstVisibleDate);
	}

	@Override
	public final void onCellTouch(Cell cell) {
		navigateToDate(cell.getCalendar());
	}

	@Override
	public final void navigateToDate(Calendar date){

		// The grid is moved only when the date falls in another month. The selected day, the grid
		// highlight and the list are then all updated.
		if(calendarView.getMonth() != date.get(Calendar.MONTH) || calendarView.getYear() != date.get(Calendar.YEAR)){
			calendarView.setMonth(date.get(Calendar.YEAR), date.get(Calendar.MONTH));
		}
		this.setSelectedDate(date);
		calendarView.refresh();
		
		this.rebuildList();
	}
	
	@Override
	protected final void populateRanges(List items, boolean replaceAll) {
		super.populateRanges(items, replaceAll);
		// Refreshes the grid so the emphasized days match the new ranges.
		calendarView.refresh();
	}

	@Override
	public final void onMonthChanging() {
		// Clearing the selection makes shouldShowRange false for every range, so the list below is
		// emptied.
		this.setSelectedDate(null);
		notifyAdapterChanged();
		rebuildList();
	}
	
	@Override
	protected final void disableCurrentViewMenuItem(Menu menu)
   {
      final MenuItem item = menu.findItem(R.id.goto_month);
      if(item != null) item.setEnabled(false);
   }

	private Handler handler = new Handler();

	@Override
	public final boolean isHighlighted(Cell cell) {
		return this.getSelectedDate() != null 
		&& cell.getCalendar().get(Calendar.YEAR) == this.getSelectedDate().get(Calendar.YEAR)
		&& cell.getCalendar().get(Calendar.MONTH) == this.getSelectedDate().get(Calendar.MONTH)
		&& cell.getCalendar().get(Calendar.DAY_OF_MONTH) == this.getSelectedDate().get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public final boolean isEmphasized(Cell cell) {
		
		for(FeedDateRange range : (List<FeedDateRange>)getDateRanges()){
			if(range.isDateInRange(cell.getCalendar().getTime())){
				return range.getItems().size() > 0;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.displayedMonth = Calendar.getInstance();
		this.displayedMonth.set(Calendar.DAY_OF_MONTH, 15);
		
		// should already be set up by super call, but override: 
		setLayoutResource(R.layout.event_monthly_view);
		

		// Selects today, so the list first shows today's events.
		setSelectedDate(Calendar.getInstance());

		calendarView = (CalendarView) findViewById(R.id.event_calendar);
		calendarView.setOnCellTouchListener(this);
		calendarView.setCellDataAdapter(this);

		titleView = (TextView) findViewById(R.id.title);
		// Sets the initial title from the grid's month.
		onMonthChanged();
		
		TextView previousButton = (TextView) this.findViewById(R.id.previous);
		previousButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				calendarView.previousMonth();
			}

		});

		TextView nextButton = (TextView) this.findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				calendarView.nextMonth();
			}
			
		});


		if(AppManager.getInstance().isAllowCalendarFilter()){
			this.setupDrawer();
		}
	}

	@Override
	protected final Object getActionId() {
		return R.id.goto_month;
	}

}
