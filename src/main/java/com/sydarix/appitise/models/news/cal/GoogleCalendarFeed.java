/*
 * Builds a calendar news feed from a downloadable JSON config asset. fetchFeed first loads the
 * stored copy of the asset, runs loadFeeds on it with the cache, then downloads the asset and runs
 * loadFeeds again when the stored copy failed to load, its modifiedDate differs, or it held an
 * item feed. loadFeeds records each calendar definition in definitions by feed URL and logs in for
 * a token. It merges fixed item lists on the calling thread and starts one thread per remote
 * calendar, each running loadCalendar, then waits for all of them before writing the cache.
 * prepareItem uses definitions to reattach each item's calendar.
 */
package com.sydarix.appitise.models.news.cal;

import android.util.Log;

import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.models.news.NewsFeedItem;
import com.sydarix.appitise.utils.DateTime;
import com.sydarix.appitise.utils.server.GoogleToken;
import com.sydarix.appitise.utils.server.ServerHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleCalendarFeed extends CalendarFeed {

	/**
	 * Feed URL to CalendarDefinition. A later loadFeeds replaces entries with the same URL, and
	 * prepareItem looks items up here.
	 */
	private Map definitions = new HashMap();
	/**
	 * Set once any definition is an item feed and never reset, so from then on fetchFeed always
	 * reloads from the download.
	 */
	private boolean restrictedFeed = false;
	/**
	 * Assigned in loadFeeds before any calendar thread starts; loadCalendar reads it on those
	 * threads.
	 */
	private GoogleToken token;
	private DownloadableAsset asset;

	public GoogleCalendarFeed(DownloadableAsset asset) {
		disableCache();
		this.asset = asset;
	}

	private static String formatDate(Date date) {
		DateTime d = new DateTime(date);
		return d.format();

	}

	/**
	 * The config must hold a "feeds" array. With cache true, readCache runs before the login and
	 * the fetches.
	 */
	private void loadFeeds(JSONObject config, boolean cache) throws IOException, JSONException {
		loadConfig(config);

		String username = config.optString("username");
		String password = config.optString("password");
		JSONArray a = config.optJSONArray("feeds");
		for (int i = 0; i < a.length(); i++) {
			JSONObject f = a.optJSONObject(i);
			CalendarDefinition definition = new CalendarDefinition();
			definition.loadFromJson(f);
			definitions.put(definition.getFeedUrl(), definition);
			if (definition.isItemFeed())
				restrictedFeed = true;
		}

		// Lets one dispatch cover every item feed merged in the loop below.
		boolean itemFeedsMerged = false;
		if (cache) {
			readCache();
		}

		token = ServerHelper.clientLogin(username, password, "cl");

		// fetch google calendar items
		List threads = new ArrayList();
		// Item feeds merge on this thread. Every other feed is fetched on its own thread, which
		// dispatches its own results.
		for (CalendarDefinition definition : (Collection<CalendarDefinition>) definitions.values()) {
			if (definition.isItemFeed()) {
				// copyItems hands the merge a new list rather than the definition's own list.
				mergeItems(definition.getFeedUrl(), copyItems((definition
						.getItems())));
				itemFeedsMerged = true;
			} else {
				Thread t = new Thread("CalendarFeed") {
					public void run() {
						loadCalendar(definition);
					};

				};
				t.start();
				threads.add(t);
			}
		}
		if (itemFeedsMerged) {
			// Only the item feeds need this dispatch, because each thread dispatches after its own
			// merge.
			dispatchItems("", false);
		}

		// Joining first means writeCache sees the merges of every finished thread. An interrupted
		// join is logged and the wait moves on to the next thread.
		for (Object t : threads) {
			try {
				((Thread) t).join();
			} catch (InterruptedException e) {
				Log.w("calendar", "join interrupted", e);
			}
		}
		writeCache();

	}

	/**
	 * Shallow copy: the new list holds the same item objects.
	 */
	private static List copyItems(List real) {
		List copy = new ArrayList();
		for (Object o : real) {
			copy.add(o);
		}
		return copy;
	}

	@Override
	protected final void fetchFeed() {
		boolean loadedFromCache = false;
		String modifiedDate = null;
		boolean restricted = false;


		//load from cache
		JSONObject cached = null;
		try {
			// A JSONException leaves cached null, so the asset is treated as never stored.
			cached = DownloadableManager.getInstance().loadAssetJson(asset);
		} catch (JSONException e) {
		}

		if (cached != null) {
			try {
				loadFeeds(cached, true);
				loadedFromCache = true;
				// Snapshot taken after the cached load, so an item feed found there forces the
				// reload below.
				restricted = restrictedFeed;
			} catch (IOException e) {
				Log.e("calendar", "problem downloading asset", e);
				loadedFromCache = false;
			} catch (JSONException e) {
				Log.e("calendar", "problem downloading asset", e);
				loadedFromCache = false;
			}
		}

		if (cached != null) {
			modifiedDate = cached.optString("modifiedDate");
		}

		// check for new version
		try {
			// Sets the asset's modified date 2 * 3600 * 1000 = 7,200,000 ms (two hours) ahead of
			// now before downloading.
			asset.setModifiedDate(new Date(System.currentTimeMillis() + 2
					* 3600 * 1000L));
			JSONObject json = DownloadableManager.getInstance()
					.downloadAndLoad(asset);
			// Example: a stored asset with the same modifiedDate as the download and no item feed
			// is not reloaded. A different date, a failed cached load or an item feed makes
			// loadFeeds run again without the cache.
			if (!loadedFromCache
					|| !json.optString("modifiedDate").equals(modifiedDate)
					|| restricted)
				loadFeeds(json, false);
		} catch (IOException e) {
			Log.e("calendar", "problem downloading asset", e);
		} catch (JSONException e) {
			Log.e("calendar", "problem downloading asset", e);
		}
	}

	/**
	 * Runs on its own thread. Start times are bounded by getStartDate and getEndDate. Recurrences
	 * expand up to 7 * 24 * 3600 * 1000 = 604,800,000 ms (seven days) from now, and at most 60
	 * single events come back in ascending start order.
	 */
	protected final void loadCalendar(CalendarDefinition definition) {
		List newItems = new ArrayList();
		String feedUrl = definition.getFeedUrl() + "?alt=jsonc";
		String minStartSt = formatDate(getStartDate());
		String maxStartSt = formatDate(getEndDate());
		String endSt = formatDate(new Date(System.currentTimeMillis() + 7L
				* 24 * 3600 * 1000));
		feedUrl += "&start-min=" + minStartSt;
		feedUrl += "&start-max=" + maxStartSt;
		feedUrl += "&singleevents=true";
		feedUrl += "&recurrence-expansion-start=" + minStartSt;
		feedUrl += "&recurrence-expansion-end=" + endSt;
		feedUrl += "&max-results=60";
		feedUrl += "&orderby=starttime";
		feedUrl += "&sortorder=ascending";

		// If "data" or "items" is missing, an empty list is still merged. Items for which create
		// returns null are skipped.
		try {
			JSONObject results = ServerHelper.fetchJsonWithToken(token,
					feedUrl);
			JSONObject data = results.optJSONObject("data");
			if (data != null) {
				JSONArray a = data.optJSONArray("items");
				if (a != null) {
					for (int i = 0; i < a.length(); i++) {
						JSONObject item = a.getJSONObject(i);
						if (item != null) {
							CalendarFeedItem calItem = CalendarFeedItem.create(
									item, definition);
							if (calItem != null)
								newItems.add(calItem);
						}
					}
				}
			}

			mergeItems(definition.getFeedUrl(), newItems);
			dispatchItems("", false);
		} catch (IOException e) {
			Log.e("calendar", "problem loading feed", e);
		} catch (JSONException e) {
			Log.e("calendar", "problem loading feed", e);
		}

	}

	@Override
	protected final boolean accept(NewsFeedItem item) {
		// Non-calendar items always pass. Calendar items pass only when their calendar is not an
		// item feed.
		return !CalendarFeedItem.class.isAssignableFrom(item.getClass()) || !((CalendarFeedItem) item).getCalendar().isItemFeed();
	}

	@Override
	protected final void prepareItem(NewsFeedItem item) {
		super.prepareItem(item);
		// Assumes every prepared item is a CalendarFeedItem. The calendar is null when its URL is
		// not in definitions.
		CalendarFeedItem citem = (CalendarFeedItem) item;
		citem.setCalendar((CalendarDefinition) definitions.get(citem
				.getFeedUrl()));
	}

}
