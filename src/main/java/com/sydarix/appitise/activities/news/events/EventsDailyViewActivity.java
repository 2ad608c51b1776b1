/*
 * Shows the events of one selected day, with previous and next buttons that step the date.
 * shouldShowRange shows only the date range that contains selectedDate, so a null date leaves the
 * list empty. navigateToDate updates the title and rebuilds the list. This view uses all date
 * ranges rather than refreshed ones, hides group headers, and passes its selected date, or now,
 * when switching views.
 */
package com.sydarix.appitise.activities.news.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.news.FeedDateRange;
import com.elgin.appitise.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EventsDailyViewActivity extends EventsActivity {

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
	private TextView dateTitleView;
	
	/**
	 * Package-private and nullable. The month view sets it to null when the displayed month
	 * changes.
	 */
	Calendar selectedDate;

	@Override
	protected final boolean shouldShowRange(FeedDateRange dr) {
		return selectedDate != null ? dr.isDateInRange(selectedDate.getTime()) : false;
	}

	@Override
	public void navigateToDate(Calendar date) {
		selectedDate = date;
		if(selectedDate != null){
			dateTitleView.setText(dateFormat.format(selectedDate.getTime()));
		}else{
			dateTitleView.setText("");
		}
			
		this.rebuildList();
	}

	@Override
	protected void disableCurrentViewMenuItem(Menu menu)
   {
      final MenuItem item = menu.findItem(R.id.goto_day);
      if(item != null) item.setEnabled(false);
   }

	@Override
	protected final boolean showGroupHeaders() {
		return false;
	}

	@Override
	protected final void loadDateRanges() {

		setDateRanges(AppManager.getInstance().getCalendarFeed().getAllDateRanges());
	}

	public final Calendar getSelectedDate() {
		return selectedDate;
	}
	
	@Override
	protected void putSelectedDateExtra(Intent newIntent) {
			Calendar now = Calendar.getInstance();
			newIntent.putExtra("dvg_events_selectedDate", selectedDate != null ? selectedDate : now); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the layout set by the list view with the day layout that has the title and the
		// previous and next buttons.
		setLayoutResource(R.layout.event_daily_view);
		
		dateTitleView = (TextView) this.findViewById(R.id.title);
		TextView previousButton = (TextView) this.findViewById(R.id.previous);
		previousButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Calendar.add rolls over month and year boundaries, so stepping back from the 1st
				// gives the last day of the previous month.
				selectedDate.add(Calendar.DAY_OF_MONTH, -1);
				navigateToDate(selectedDate);
			}
			
		});

		TextView nextButton = (TextView) this.findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectedDate.add(Calendar.DAY_OF_MONTH, 1);
				navigateToDate(selectedDate);
			}
			
		});
		
		// The filter drawer is set up only when calendar filtering is allowed.
		if(AppManager.getInstance().isAllowCalendarFilter()){
			this.setupDrawer();
		}
		
	}

	public final void setSelectedDate(Calendar selectedDate) {
		this.selectedDate = selectedDate;
	}

	@Override
	protected Object getActionId() {
		return R.id.goto_day;
	}



}
