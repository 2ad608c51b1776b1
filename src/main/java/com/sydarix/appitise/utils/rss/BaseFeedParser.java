/*
 * Stores the feed url for subclasses. getInputStream opens a new URL connection on each call and
 * returns its response stream.
 */
package com.sydarix.appitise.utils.rss;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class BaseFeedParser implements FeedParser {
	private final String feedUrl;

	protected BaseFeedParser(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	protected InputStream getInputStream() throws IOException {
		return new URL(feedUrl).openConnection().getInputStream();
	}
}
