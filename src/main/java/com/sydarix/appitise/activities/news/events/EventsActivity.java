/*
 * Shows calendar events as a grouped, filterable list and lets the user switch among list, day and
 * month views. fetchFeeds starts the event load with this activity as the listener. onItemsLoaded
 * then rebuilds the filter names and states, passes the items to the superclass, and scrolls to
 * the first event that has not yet ended, unless the user has already touched the screen.
 * applyFilters keeps only events with a category that matches an enabled filter, saves the
 * configuration and repopulates the date ranges. Switching views carries the top date in an intent
 * extra and reuses action ids held in a static map that all three views share.
 */
package com.sydarix.appitise.activities.news.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.sydarix.appitise.CustomMenu;
import com.sydarix.appitise.activities.news.NewsActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.news.NewsFeed;
import com.sydarix.appitise.models.news.cal.CalendarDefinition;
import com.sydarix.appitise.models.news.cal.CalendarFeedItem;
import com.sydarix.appitise.utils.TabGroupActivity;
import com.sydarix.appitise.utils.list.ListGroup;
import com.elgin.appitise.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * List view of calendar events, and the base of the daily and monthly views. Those override
 * navigateToDate, putSelectedDateExtra, disableCurrentViewMenuItem and getActionId.
 */
public class EventsActivity extends NewsActivity implements CustomMenu {

	/**
	 * Static, so all three views share it. It maps each view's getActionId value to the
	 * "dvgActionId" extra that view was started with, so selectMenuItem can restart a view under
	 * the same action id. getTabActionIds creates it lazily.
	 */
	private static HashMap tabActionIds ;
	/**
	 * Set on the first user interaction. After that, later loads stop jumping to today, so the
	 * user's scroll position is kept.
	 */
	private boolean userInteracted = false;

	@Override
	protected final void sortGroupItems(List groupItems) {
		Collections.sort(groupItems);
	}

	/**
	 * Each non-event row, such as a group header, updates listItem, so the list scrolls to the
	 * last header before the first event whose end date is after the given date. Example: for rows
	 * [header, past event, header, future event], listItem becomes 2. If no event qualifies, the
	 * list does not move.
	 */
	private void scrollToDate(Date today) {
		int listItem = 0;
		for(int i = 0; i < getGroupedAdapter().getCount(); i++){
			Object item = getGroupedAdapter().getItem(i);
			if(CalendarFeedItem.class.isAssignableFrom(item.getClass())){
				CalendarFeedItem event = (CalendarFeedItem) item;
				if(event.getEndDate().after(today)){
					getListView().setSelectionFromTop(listItem, 0);
					break; 
				}
			}else{
				listItem = i;
			}
		}
	}
	
	/**
	 * Returns true as soon as one entry of check appears in against. A null list on either side,
	 * or an empty check, gives false. Entries are cast to String, so any other type throws
	 * ClassCastException.
	 */
	private static boolean anyContainedIn(List check, List against){
		if(check == null || against == null){
			return false;
		}else{
			for(Object object : check){
				// the only value type we allow here is String
				if(against.contains((String)object)){
					return true;
				}
			}
			return false;
		}
	}
	
	@Override
	public final void onItemsLoaded(NewsFeed newsFeed, List items, boolean replaceAll) {
		// load configuration;
		this.loadFilters();
		
		super.onItemsLoaded(newsFeed, items, replaceAll);
		if(!userInteracted){
			scrollToToday();
		}
	}
		
	private void scrollToToday() {
		scrollToDate(new Date());
	}

	private static HashMap getTabActionIds() {
		if(tabActionIds == null){
			tabActionIds = new HashMap();
		}
		return tabActionIds;
	}

	/**
	 * The list view only scrolls to the first event that ends after the date. The day and month
	 * views replace this with their own selection logic.
	 */
	public void navigateToDate(Calendar date){
		
		scrollToDate(date.getTime());
	}
	
	/**
	 * Sends the start date of the topmost visible event, skipping ListGroup header rows at the
	 * top. If no event is found, the current time is sent instead.
	 */
	protected void putSelectedDateExtra(Intent newIntent) {
		Calendar firstVisibleDate = Calendar.getInstance();

		// find the first visible calendar item in the list
		int firstVisibleRow = getListView().getFirstVisiblePosition();
		Object firstVisibleItem = getListView().getItemAtPosition(firstVisibleRow) ;
		while(firstVisibleItem != null && ListGroup.class.isAssignableFrom(firstVisibleItem.getClass())){
			firstVisibleRow++;
			firstVisibleItem = getListView().getItemAtPosition(firstVisibleRow) ;
		}
		if(firstVisibleItem != null && CalendarFeedItem.class.isAssignableFrom(firstVisibleItem.getClass())){
			CalendarFeedItem firstVisible = (CalendarFeedItem) firstVisibleItem; 
			firstVisibleDate.setTime(firstVisible.getStartDate());   
		}

		// onResume of the target view reads this key back and removes it.
		newIntent.putExtra("dvg_events_selectedDate", firstVisibleDate);		
	}



	@Override
	protected final void bindFilterCell(View filterRowView, String item) {
		super.bindFilterCell(filterRowView, item);
	}

	@Override
	public final boolean buildMenu(Menu menu) {

		// Removing these items first means that inflating events_menu into a menu that already
		// holds them does not add them twice.
		menu.removeItem(R.id.goto_list);
		menu.removeItem(R.id.goto_day);
		menu.removeItem(R.id.goto_month);
		
		menu.removeItem(R.id.tell_a_friend_menu);
		menu.removeItem(R.id.review_app_menu);
		menu.removeItem(R.id.goto_today_menu);
		menu.removeItem(R.id.filter_news_menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.events_menu, menu);
		
		if(!AppManager.getInstance().isAllowCalendarFilter()){
			menu.removeItem(R.id.filter_news_menu);
		}

		// Hook that greys out the menu item for the view already on screen.
		disableCurrentViewMenuItem(menu);
		
		return true;
	}


	/**
	 * The list view disables goto_list. Each subclass overrides this to disable its own item.
	 */
	protected void disableCurrentViewMenuItem(Menu menu)
   {
      final MenuItem item = menu.findItem(R.id.goto_list);
      if(item != null) item.setEnabled(false);
   }


   @Override
   protected final boolean isNewsEnabled() {
		return AppManager.getInstance().isAllowCalendarFilter();  
	}

	/**
	 * "Today" navigates in place. A view item builds an intent for the target class, attaches the
	 * current date and asks the hosting TabGroupActivity to start it. Unknown item ids return
	 * false.
	 */
	@Override
	public final boolean selectMenuItem(MenuItem item) {
		TabGroupActivity parent = null;

		boolean itemHandled = false;
		
		switch(item.getItemId()){
			case R.id.goto_today_menu:
				navigateToDate(Calendar.getInstance());
				itemHandled = true;
				break;
			case R.id.goto_list:
			case R.id.goto_day:
			case R.id.goto_month:
				Intent intent = null;
				switch(item.getItemId()){
					case R.id.goto_list: 
						intent = new Intent(this, EventsActivity.class);
						break;
					case R.id.goto_day:
						intent = new Intent(this, EventsDailyViewActivity.class);
						break;
					case R.id.goto_month:
						intent = new Intent(this, EventsMonthlyViewActivity.class);
						break;
				}
				putSelectedDateExtra(intent);
				
				parent = (TabGroupActivity) this.getParent();
				// Keys come from getActionId, which returns boxed R.id values, so the autoboxed
				// item id finds them. A view never created yet falls back to "events view <id>".
				String startActionId = (String) getTabActionIds().get(item.getItemId());
				if(startActionId == null){
					startActionId = "events view " + item.getItemId();
				}
				parent.startTabActivity(startActionId, intent, false, true);
				itemHandled = true;
				break;
			case R.id.filter_news_menu:
				itemHandled = super.selectMenuItem(item);
				break;
		}
		return itemHandled;
	}

	/**
	 * Names are built as "Select All", then "My Preferences" only when profile settings exist,
	 * then each calendar except "blank". A calendar name not yet in the state map is added as
	 * enabled, while existing states are kept.
	 */
	@Override
	protected final void loadFilters() {

		Map configMap = AppManager.getInstance().getConfigManager().getSelectedEventCategories();
		if (configMap == null){
			configMap = new HashMap();
		}
		List filterNames = new ArrayList();
		filterNames.add("Select All");
		if(AppManager.getInstance().getProfileSettings() != null){
			filterNames.add("My Preferences");
		}		
		if(AppManager.getInstance().getCalendarFeed().getCalendars() != null){
			for(CalendarDefinition calendar : (List<CalendarDefinition>) AppManager.getInstance().getCalendarFeed().getCalendars()){
				if(!calendar.getName().equals("blank")){
					filterNames.add(calendar.getName());
					if(!configMap.containsKey(calendar.getName())){
						configMap.put(calendar.getName(), true);
					}				
				}
			}
		}	

		setFilterStates(configMap);
		setFilterNames(filterNames);
	}

	@Override
	protected final String getTabId() {
		return "events"; 
	}

	@Override
	protected final String getNewsTitle() {
		return AppManager.getInstance().getCalendarTitle();
	}

	@Override
	protected final void applyFilters() {

		// Does nothing while the feed has no calendar list.
		if(AppManager.getInstance().getCalendarFeed().getCalendars() != null){
			List eventList = new ArrayList();
			List limitByCalendarCategories = new ArrayList(); 
			if(getFilterStates() != null){
				// Collects every filter name whose state is true. Example: {Sports=true,
				// Arts=false} gives [Sports], so only events tagged "Sports" are kept.
				for(String category : (Set<String>) getFilterStates().keySet()){
					if((Boolean)getFilterStates().get(category)){
						limitByCalendarCategories.add(category);
					}
				}
			}

			// "My Preferences" expands into the profile's selected categories, which are then
			// matched like ordinary filter names.
			if(limitByCalendarCategories.contains("My Preferences")){
				List prefs = AppManager.getInstance().getConfigManager().getProfile().getSelectedCategories();
				limitByCalendarCategories.addAll(prefs);
			}			
			
			for(CalendarDefinition calendar : (List<CalendarDefinition>) AppManager.getInstance().getCalendarFeed().getCalendars()){
				for(CalendarFeedItem event : (List<CalendarFeedItem>)calendar.getItems()){
					if(anyContainedIn(event.getCategories(), limitByCalendarCategories)){
						eventList.add(event);
					}
				}
			}

			// Saves the configuration and refreshes the filter list, then replaces all ranges with
			// the filtered events.
			AppManager.getInstance().getConfigManager().save();
			refreshFilterList();
			this.populateRanges(eventList, true);
		}
	}



	@Override
	protected void loadDateRanges() {
		// The list view uses refreshDateRanges; the day view overrides this to use all date
		// ranges.
		List ranges = AppManager.getInstance().getCalendarFeed().refreshDateRanges();
		setDateRanges(ranges);
	}

	@Override
	protected final void fetchFeeds() {

		// Passes this activity as the listener for the asynchronous load.
		AppManager.getInstance().getCalendarFeed().loadEvents(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Records which action id started this view, keyed by the view's own menu id.
		String actionId = getIntent().getStringExtra("dvgActionId");
		getTabActionIds().put(getActionId(), actionId);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Filters are reapplied on every resume, before any date navigation, as their setAdapter
		// puts the list back at the top.
		applyFilters();

		Intent intent = this.getIntent();
		// The date extra is consumed once and removed, so a later resume does not jump back to it.
		Calendar selectedDate = (Calendar) intent.getExtras().get("dvg_events_selectedDate");
		if(selectedDate != null){
			intent.removeExtra("dvg_events_selectedDate");
			navigateToDate(selectedDate);
		}
	}



	/**
	 * Key into tabActionIds; each subclass returns its own view's menu id.
	 */
	protected Object getActionId() {
		return R.id.goto_list;
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		
		userInteracted = true;
	}
	
}
