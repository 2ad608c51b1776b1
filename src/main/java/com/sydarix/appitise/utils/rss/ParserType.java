/*
 * Selects which parser FeedParserFactory.getParser builds for a feed.
 */
package com.sydarix.appitise.utils.rss;

public enum ParserType {
	ANDROID_SAX, XML_PULL, WEATHER_BUG
}
