package com.sydarix.appitise.utils.rss;

import java.util.List;

/**
 * Reads a feed into a list of RssMessage. Failures are thrown as RuntimeException.
 */
public interface FeedParser {
	List parseFeed();
}
