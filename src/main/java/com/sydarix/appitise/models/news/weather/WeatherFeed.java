/*
 * Turns weather RSS messages into news items, with init limiting the feed to one. Night periods
 * are dropped. A day item's title starts with "Today in" or "Tomorrow in", then the city and state
 * of the first branded address. The default image falls back to a bundled drawable.
 */
package com.sydarix.appitise.models.news.weather;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.contact.BrandedAddress;
import com.sydarix.appitise.models.news.NewsFeed;
import com.sydarix.appitise.models.news.NewsFeedItem;
import com.sydarix.appitise.utils.rss.ParserType;
import com.sydarix.appitise.utils.rss.RssMessage;
import com.elgin.appitise.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;

public class WeatherFeed extends NewsFeed {

	/**
	 * Abbreviated US weekday name, used only to tell today apart.
	 */
	private static final DateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);

	@Override
	protected final NewsFeedItem toItem(RssMessage m) {
		if (m.getPeriod().equals("night"))
			return null;
		// Only weekday names are compared, so any day with another name is labelled tomorrow.
		// Example: a Tuesday message read on Monday gives "Tomorrow in".
		boolean today = dayFormat.format(m.getDate()).equals(
				dayFormat.format(new Date()));
		
		NewsFeedItem item = new NewsFeedItem();
		item.setPubDate(m.getDate());
		item.setFeed(this);
		item.setImage(getDefaultImage());
		item.setThumbUrl(m.getThumbUrl());
		String shortTitle = m.getTitle();
		// Requires at least one branded address; the first one supplies the city.
		item.setTitle( (today?"Today in ":"Tomorrow in ")+ ((BrandedAddress) AppManager.getInstance().getBrandedContact().getAddresses().get(0)).getCityState() + ": " + shortTitle);
		item.setDescription(StringEscapeUtils.unescapeHtml(m.getDescription()));
		item.setLink(getDefaultLink());
		item.setUri(getDefaultLink());
		
		return item;
	}

	@Override
	public final void init() {
		super.init();
        disableCache();
        limitToOne();
	}
	
	@Override
	final protected ParserType getParserType() {
		return ParserType.WEATHER_BUG;
	}

	@Override
	public final Drawable getDefaultImage() {
		Drawable d = super.getDefaultImage();
		if (d == null) {
			// Loads the bundled drawable once and stores it, so later calls get it from super.
			d = AppManager.getInstance().getContext().getResources().getDrawable(R.drawable.weatherbug);
			setDefaultImage(d);
		}
		return d;
	}
}
