/*
 * Describes one calendar read from a JSON object: its feed URL, name, contact details, icon asset
 * and an optional resolved landing page. For item feeds (a positive feedType) the node id is
 * appended to the feed URL, and the embedded events are parsed into CalendarFeedItem objects
 * linked back to this definition. The icon drawable is loaded on first request and then kept.
 */
package com.sydarix.appitise.models.news.cal;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.downloads.DownloadableAsset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarDefinition {
	private JSONObject rawJson;
	private String feedUrl;
	private String calendarName;
	private boolean itemFeed = false;
	/**
	 * Stays null for definitions that are not item feeds; repeated loadFromJson calls on an item
	 * feed append to the same list rather than replacing it.
	 */
	private List items;
	private DownloadableAsset defaultIcon;
	private Drawable icon;
	private JSONObject landingPage;
	private String requestInfoEmail, contactPhone;
	public void loadFromJson(JSONObject json) {
		this.rawJson = json;
		// feedUrl is reassigned from the JSON on each load, so the suffix added below is applied
		// once per call and never stacks.
		this.feedUrl = json.optString("feedUrl");
		this.calendarName = json.optString("calendarName");
		this.requestInfoEmail = json.optString("requestInfoEmail");
		this.contactPhone = json.optString("contactPhone");
		this.defaultIcon = DownloadableAsset.fromJson(json.optJSONObject("defaultIcon"));
		if(json.has("landingPage")) {
			try {
				landingPage = CalendarFeed.resolveLandingPage(json.optJSONObject("landingPage"));
			} catch (IOException e) {
				// On either failure the landing page keeps its earlier value, which is null on a
				// first load, and CalendarFeed.getAboutPage then returns no page for this
				// calendar's events.
				Log.e("calendar", "failed to load landing page", e);
			} catch (JSONException e) {
				Log.e("calendar", "failed to load landing page", e);
			}
		}
		if(json.optInt("feedType") > 0) {
			// For example, nid 42 turns "a?x=1" into "a?x=1&dva=42"; an absent nid gives an empty
			// value after "&dva=".
			this.feedUrl += "&dva=" + json.optString("nid");
			itemFeed = true;
			if(items == null) {
				items = new ArrayList();
			}
			JSONArray jsonItems = json.optJSONArray("items");
			if(jsonItems != null) {
				for(int i = 0; i < jsonItems.length(); ++i) {
					CalendarFeedItem item = new CalendarFeedItem();
					// This runs after the URL was extended above, so every item carries the
					// extended feedUrl that CalendarFeed.replaceItems matches on. The calendar is
					// set after parseEvent, which starts a fresh category list, so the calendar's
					// name stays among the event's categories.
					item.parseEvent(jsonItems.optJSONObject(i));
					item.setCalendar(this);
					items.add(item);
				}
			}
		}
	}
	public boolean isItemFeed() {
		return itemFeed;
	}
	public List getItems() {
		return items;
	}
	public void setItems(List items) {
		this.items = items;
	}
	public String getName() {
		return this.calendarName;
	}
	public String getFeedUrl() {
		return feedUrl;
	}
	public Drawable getIcon() {
		// Loaded once at 70 dp square and cached. With no default icon this returns null, and a
		// null load result is retried on the next call.
		if(this.icon == null && this.defaultIcon != null) {
			icon = AppManager.getInstance().loadDrawable(defaultIcon, AppManager.getInstance().dpToPx(70.0F), AppManager.getInstance().dpToPx(70.0F));
		}
		return icon;
	}
	public JSONObject getRawJson() {
		return rawJson;
	}
	public JSONObject getLandingPage() {
		return landingPage;
	}
	public String getRequestInfoEmail() {
		return requestInfoEmail;
	}
	public String getContactPhone() {
		return contactPhone;
	}
}
