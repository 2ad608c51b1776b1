/*
 * Builds an android.sax element tree for rss/channel/item and hooks listeners onto it that fill
 * one RssMessage per item. It then streams the feed from BaseFeedParser.getInputStream through
 * that tree in a single UTF-8 parse. The listeners share the one-slot array current, and each item
 * start replaces its content, so child listeners write into the item being read.
 */
package com.sydarix.appitise.utils.rss;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * RSS 2.0 (rss/channel/item) read with android.sax: title, link, description, pubDate and a
 * media:thumbnail url.
 */
public class AndroidSaxFeedParser extends BaseFeedParser {

	protected AndroidSaxFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public final List parseFeed() {
		// A one-element array is used because the anonymous listeners can capture only final
		// locals, yet they must see the message of the current item.
		final RssMessage[] current = new RssMessage[1];
		final List messages = new ArrayList();
		RootElement root = new RootElement("rss");
		Element item = root.getChild("channel").getChild("item");
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				current[0] = new RssMessage();
			}
		});
		// Items whose pubDate is missing or could not be parsed keep a null date and are dropped
		// here.
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				if (current[0].getDate() != null) {
					messages.add(current[0]);
				}
			}
		});
		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].setTitle(body);
			}
		});
		item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].setLink(body);
			}
		});
		item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].setDescription(body);
			}
		});
		item.getChild("pubDate").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].setPubDate(body);
			}
		});
		// The thumbnail url is read from the element's url attribute when the element starts, not
		// from its text, so a missing attribute gives null.
		item.getChild("http://search.yahoo.com/mrss/", "thumbnail").setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				current[0].setThumbUrl(attributes.getValue("url"));
			}
		});
		try {
			Xml.parse(getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return messages;
	}
}
