package com.sydarix.appitise.models.news.cal;

import android.util.Log;

import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calendars the club server serves in the calendar definition asset. Each calendar is an item
 * feed whose events come inline with it.
 */
public class ServerCalendarFeed extends CalendarFeed {

	private DownloadableAsset asset;

	public ServerCalendarFeed(DownloadableAsset asset) {
		disableCache();
		this.asset = asset;
	}

	private void loadFeeds(JSONObject config) throws JSONException {
		loadConfig(config);
		List calendars = new ArrayList();
		JSONArray a = config.getJSONArray("feeds");
		for (int i = 0; i < a.length(); i++) {
			CalendarDefinition definition = new CalendarDefinition();
			definition.loadFromJson(a.getJSONObject(i));
			calendars.add(definition);
			mergeItems(definition.getFeedUrl(), new ArrayList(definition.getItems()));
		}
		setCalendars(calendars);
		try {
			dispatchItems("", false);
		} catch (IOException e) {
			Log.w("calendar", "failed dispatching events", e);
		}
	}

	/**
	 * The local copy first, then the one on the server.
	 */
	@Override
	protected final void fetchFeed() {
		try {
			JSONObject cached = DownloadableManager.getInstance().loadAssetJson(asset);
			if (cached != null) {
				loadFeeds(cached);
			}
			// a modified date after the local copy's makes downloadAndLoad fetch it again
			asset.setModifiedDate(new Date(System.currentTimeMillis() + 2 * 3600 * 1000L));
			loadFeeds(DownloadableManager.getInstance().downloadAndLoad(asset));
		} catch (IOException e) {
			Log.e("calendar", "problem downloading asset", e);
		} catch (JSONException e) {
			Log.e("calendar", "problem loading calendars", e);
		}
	}
}
