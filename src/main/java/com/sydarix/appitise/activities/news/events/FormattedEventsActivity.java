/*
 * Shows the detail screen for one event, built on the generic form screen. It reads the form page
 * from the intent and takes the event from it, plus the field of type 12 that opens the email
 * request subform. It fills in the title, the date, time and location line, and the description.
 * The contact bar hides the phone or email button when the calendar lacks that detail, and hides
 * the whole bar when it lacks both. Tapping phone dials the number, a long press offers call or
 * copy, email opens the request subform, and add-to-calendar hands the event to openCalendarEvent.
 */
package com.sydarix.appitise.activities.news.events;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.news.FormattedEventAboutPage;
import com.sydarix.appitise.models.news.cal.CalendarFeed;
import com.sydarix.appitise.models.news.cal.CalendarFeedItem;
import com.elgin.appitise.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class FormattedEventsActivity extends GenericFormActivity {

	/**
	 * The form field of type 12. If several fields match, the last one is kept; if none match, it
	 * stays null.
	 */
	private FormField requestField;
	private CalendarFeedItem event;

	private ImageView calendarIcon;  
	private ImageButton phoneButton;
	private ImageButton emailButton;
	private View requestInfoView;
	private ImageButton addCalendarButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		calendarIcon = (ImageView) findViewById(R.id.calendar_icon);
		phoneButton = (ImageButton) findViewById(R.id.event_request_phone); 
		emailButton = (ImageButton) findViewById(R.id.event_request_email); 
		addCalendarButton = (ImageButton) findViewById(R.id.event_add_calendar_button); 
		requestInfoView = findViewById(R.id.event_request_info);


		// prep form
		FormattedEventAboutPage formattedEventForm = (FormattedEventAboutPage) this.readFormFromIntent();
		this.event = formattedEventForm.getEvent();

		// Reads the form from the intent again, this time to scan its fields.
		for(FormField field : (List<FormField>) this.readFormFromIntent().getFields()) {
			if(field.getType() == 12){
				requestField = field;
			}
		}
		
		calendarIcon.setImageDrawable(event.getImage());

		setTextViewText(R.id.event_title, event.getTitle());

		
		// date time. 
		DateFormat dformat=SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL);
		DateFormat tformat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
		// Uses the publication date, formatted as a full date plus a short time in the default
		// locale and joined with " at ".
		String start = dformat.format(event.getPubDate()) + " at " + tformat.format(event.getPubDate());
		if(event.getLocation() != null && event.getLocation().length() > 0){
			// The location follows a bullet separator and is added only when it is non-empty.
			start = start + " " + '\u2022' + " " + event.getLocation();		
		}
		
		setTextViewText(R.id.event_time_and_location, start);
		setTextViewText(R.id.event_title, event.getTitle());
		setTextViewText(R.id.event_description, event.getDescription());
		
		// contact bar
		CalendarFeed feed = (CalendarFeed) event.getFeed();
		// A contact detail counts only when it is non-null and non-empty.
		boolean canRequestByEmail = event.getCalendar().getRequestInfoEmail() != null && event.getCalendar().getRequestInfoEmail().length() != 0;
		boolean canRequestByPhone = event.getCalendar().getContactPhone() != null && event.getCalendar().getContactPhone().length() != 0;
		
		// The whole request-info view is hidden when neither contact method exists. Each button is
		// then hidden on its own below.
		if(!canRequestByPhone && !canRequestByEmail){
			requestInfoView.setVisibility(View.GONE);
		}

		if(!canRequestByPhone){
			phoneButton.setVisibility(View.GONE);
		}
		if(!canRequestByEmail){
			emailButton.setVisibility(View.GONE);
		}
		
		// Button icons come from the feed, so every event in a feed shares them.
		phoneButton.setImageDrawable(feed.getPhoneIcon());
		emailButton.setImageDrawable(feed.getEmailIcon());
		addCalendarButton.setImageDrawable(feed.getAddIcon());
		
		// wire up interactions
		phoneButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialPhone();
			}
			
		});

		phoneButton.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showContactMenu(v);
				return true;
			}
		});

		emailButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				requestByEmail();
			}
			
		});
		
		addCalendarButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				addToCalendar();
				
			}
			
		});

	}

	protected final void addToCalendar() {
		// openCalendarEvent takes a form field, so the event is carried in the tag of a new field
		// with nothing else set.
		FormField fakeField = new FormField();
		fakeField.setTag(this.event);
		openCalendarEvent(fakeField);
	}

	protected final void requestByEmail() {
		openSubform(requestField);
	}

	protected final void dialPhone() {
		// toTelUri turns the contact phone into a tel URI, and ACTION_VIEW on that URI opens the
		// dialer.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppManager.toTelUri(event.getCalendar().getContactPhone())));
		startActivity(intent);
	}

	protected final void copyPhone() {

		// Uses the android.text ClipboardManager, which copies plain text with setText.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(event.getCalendar().getContactPhone());
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.formatted_event_layout;
	}

	protected final void showContactMenu(View v) {
		// The popup item ids 1 and 2 are matched in the listener below. The listener returns true
		// for every item, so any click is treated as handled.
		PopupMenu popup = new PopupMenu(this, v);

		popup.getMenu().add(Menu.NONE, 1, Menu.NONE, "Call " + event.getCalendar().getContactPhone());
		popup.getMenu().add(Menu.NONE, 2, Menu.NONE, "Copy " + event.getCalendar().getContactPhone());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case 1:
					dialPhone();
					break;
				case 2:
					copyPhone();
					break;
				}
				return true;
			}
		});
		popup.show();    
	}

}
