/*
 * Maps each ParserType to a parser for the given url, and ANDROID_SAX takes the default branch. A
 * null type throws NullPointerException.
 */
package com.sydarix.appitise.utils.rss;

public abstract class FeedParserFactory {
	public static FeedParser getParser(ParserType type, String feedUrl) {
		switch (type) {
		case WEATHER_BUG:
			return new WeatherSaxParser(feedUrl);
		case XML_PULL:
			return new XmlPullFeedParser(feedUrl);
		default:
			return new AndroidSaxFeedParser(feedUrl);
		}
	}
}
