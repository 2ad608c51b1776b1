/*
 * Its fields are set one by one while a parser reads an item. The text setters trim their input,
 * setLink turns text into a URL, and setPubDate parses the date text into date. copy is shallow,
 * so the copy shares the same URL and Date objects.
 */
package com.sydarix.appitise.utils.rss;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One feed entry as read by a FeedParser.
 */
public class RssMessage {
	/**
	 * The pattern is applied with Locale.US, so English day and month names parse whatever the
	 * device locale is, and Z reads the zone that ends the text.
	 */
	private static final String RSS_DATE = "EEE, dd MMM yyyy HH:mm:ss Z";

	private String title;
	private String description;
	private URL link;
	private Date date;
	private String period;
	private String thumbUrl;

	public RssMessage copy() {
		RssMessage copy = new RssMessage();
		copy.title = title;
		copy.description = description;
		copy.link = link;
		copy.date = date;
		copy.period = period;
		copy.thumbUrl = thumbUrl;
		return copy;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Trimming means a null title throws NullPointerException, and the same holds for
		// description and link.
		this.title = title.trim();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description.trim();
	}

	public URL getLink() {
		return link;
	}

	public void setLink(String link) {
		try {
			this.link = new URL(link.trim());
		} catch (MalformedURLException e) {
			// A link that is not a valid URL aborts the whole feed parse.
			throw new RuntimeException(e);
		}
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * RFC 822 text as RSS writes it, e.g. "Mon, 06 Jan 2025 10:00:00 +0000" or "... GMT".
	 */
	public void setPubDate(String date) {
		try {
			// parse reads from the start of the text, so text that does not match leaves the
			// previous date unchanged; when this is the first attempt, date stays null.
			this.date = new SimpleDateFormat(RSS_DATE, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			// date stays null, and AndroidSaxFeedParser leaves the item out
		}
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}
}
