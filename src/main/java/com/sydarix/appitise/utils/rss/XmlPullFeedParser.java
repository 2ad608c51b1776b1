/*
 * Reads an RSS feed with an XmlPull parser and returns its items as RssMessage objects. A
 * START_DOCUMENT event creates the list. Each item start tag creates a fresh message. Link,
 * description, pubDate and title tags inside it fill that message with their text. An item end tag
 * adds the message to the list, and a channel end tag stops the loop early. Any parse or I/O error
 * is logged and rethrown as a RuntimeException.
 */
package com.sydarix.appitise.utils.rss;

import android.util.Log;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullFeedParser extends BaseFeedParser {
  public XmlPullFeedParser(String feedUrl) {
    super(feedUrl);
  }
  
  @Override
  public final List parseFeed() {
    int eventType = -1;
    boolean done = false;

    RssMessage currentMessage = null;
    List < RssMessage > messages = null;
    String tagName = null;
    
    XmlPullParser parser = Xml.newPullParser();
    try {
      // With a null encoding, the parser finds the encoding from the stream itself.
      parser.setInput(getInputStream(), null);
      
      eventType = parser.getEventType();
      
      while (eventType != XmlPullParser.END_DOCUMENT && !done) {
        switch (eventType) {
         
          case XmlPullParser.START_DOCUMENT:
              // START_DOCUMENT is the first event, so the list exists before any item is added.
              messages = new ArrayList < RssMessage >();
            break;
          case XmlPullParser.START_TAG:
            tagName = parser.getName();
            if (tagName.equalsIgnoreCase("item")){
              currentMessage = new RssMessage();
            }
            else if (currentMessage != null){
              if (tagName.equalsIgnoreCase("link")){
                // nextText moves the parser to the element's end tag, so the next() call at the
                // loop's end steps past it.
                currentMessage.setLink(parser.nextText());
              } else if (tagName.equalsIgnoreCase("description")){
                currentMessage.setDescription(parser.nextText());
              } else if (tagName.equalsIgnoreCase("pubDate")){
                currentMessage.setPubDate(parser.nextText());
              } else if (tagName.equalsIgnoreCase("title")){
                currentMessage.setTitle(parser.nextText());
              }
            }
            break;
          
            
          case XmlPullParser.END_TAG:
            tagName = parser.getName();
            if (tagName.equalsIgnoreCase("item") && currentMessage != null){
              messages.add(currentMessage);
            } else if (tagName.equalsIgnoreCase("channel")){
              // Ends the loop at the channel's close instead of waiting for END_DOCUMENT.
              done = true;
            }
            break;

          }
          eventType = parser.next();
      }
    } catch (Exception e) {
      Log.e("AndroidNews::PullFeedParser", e.getMessage(), e);
      throw new RuntimeException(e);
    }

    return messages;
  }

 
}
