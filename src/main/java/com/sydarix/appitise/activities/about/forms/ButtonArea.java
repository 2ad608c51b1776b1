/*
 * A LinearLayout that can be built from code or from XML attributes; setEvent takes a calendar
 * feed item and leaves the layout unchanged.
 */
package com.sydarix.appitise.activities.about.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sydarix.appitise.models.news.cal.CalendarFeedItem;

public class ButtonArea extends LinearLayout {

	public ButtonArea(Context context) {
		super(context);
	}

	public ButtonArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEvent(CalendarFeedItem event) {
	}
}
