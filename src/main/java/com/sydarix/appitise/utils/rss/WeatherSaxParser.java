/*
 * Turns a weather forecast XML feed into a list of messages, one per forecast element, using
 * Android SAX element listeners. All listeners write into one shared message object as the child
 * elements of a forecast are parsed. When a forecast element ends, the value from message.copy()
 * is appended to the result. The title's alttitle attribute, a short day name, becomes a date
 * within the next seven days. Any parse or stream failure is rethrown wrapped in a
 * RuntimeException.
 */
package com.sydarix.appitise.utils.rss;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import org.xml.sax.Attributes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherSaxParser extends BaseFeedParser {
  
  /**
   * Reused by every findDateForDay call to step forward one day at a time.
   */
  private Calendar calendar = Calendar.getInstance();
  
  /**
   * Formats a date as its US English three-letter weekday, such as "Mon", whatever the device
   * locale.
   */
  private DateFormat dateFormat = new SimpleDateFormat("EEE", Locale.US);
  
  protected WeatherSaxParser(String feedUrl) {
    super(feedUrl);
  }
  
  /**
   * Finds the date within the coming week whose short day name matches the given one.
   */
  protected final Date findDateForDay(String day) {
    Date now = new Date();
    int i = 0;
    while (i < 7) {
      if (dateFormat.format(now).equalsIgnoreCase(day)) {
        return now;
      }
      else {
        calendar.setTime(now);
        calendar.add(Calendar.DATE, 1);
        now = calendar.getTime();
      }
      i++;
    }
    return null;
  }
  
  @Override
  public final List parseFeed() {
    // One message is shared by all forecasts, so each field holds its last parsed value until it
    // is overwritten.
    final RssMessage message = new RssMessage();
    RootElement weather = new RootElement("http://www.aws.com/aws", "weather");
    final List result = new ArrayList();
    Element forecastList = weather.getChild("http://www.aws.com/aws", "forecasts");
    Element forecast = forecastList.getChild("http://www.aws.com/aws", "forecast");
    forecast.setEndElementListener(new EndElementListener() {
      public void end() {
        result.add(message.copy());
      }

    });

    // The day comes from the alttitle attribute at element start, not from the title text.
    forecast.getChild("http://www.aws.com/aws", "title").setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        String title = attributes.getValue("alttitle");
        message.setDate(findDateForDay(title));
      }
    });
    forecast.getChild("http://www.aws.com/aws", "image").setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        // Only the value "1" means night; any other value gives "day".
        boolean isNight = attributes.getValue("isNight").equals("1");
        message.setPeriod(isNight ? "night" : "day");
      }
    });
    
    // The same image element gives both the period, from its attribute, and the thumbnail URL,
    // from its text.
    forecast.getChild("http://www.aws.com/aws", "image").setEndTextElementListener(new EndTextElementListener() {
      public void end(String s) {
        message.setThumbUrl(s);
      }
    });
 
    forecast.getChild("http://www.aws.com/aws", "prediction").setEndTextElementListener(new EndTextElementListener() {
      public void end(String s) {
        message.setDescription(s);
      }
    });
    
    forecast.getChild("http://www.aws.com/aws", "short-prediction").setEndTextElementListener(new EndTextElementListener() {
      public void end(String s) {
        message.setTitle(s);
      }
    });


    try {
      Xml.parse(getInputStream(), Xml.Encoding.UTF_8, weather.getContentHandler());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    return result;

  }
}
