/*
 * Adds a calendar event to a generic form. configure fills the form from JSON through populate,
 * and on a JSON error it only prints the trace.
 */
package com.sydarix.appitise.models.news;

import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.news.cal.CalendarFeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FormattedEventAboutPage extends GenericForm {
	
	private static final long serialVersionUID = -5980172438429650200L;

	private CalendarFeedItem event;

	public final void setEvent(CalendarFeedItem event) {
		this.event = event;
	}
	
	@Override
	protected final void configure(JSONObject jsonObject) {
		try {
			populate(this, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final CalendarFeedItem getEvent() {
		return event;
	}
}
