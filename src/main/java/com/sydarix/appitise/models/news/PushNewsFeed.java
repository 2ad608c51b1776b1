/*
 * Loads stories pushed for this installation from the app's export server instead of an RSS URL.
 * fetchFeed sends the method name, app id and installation id, reads the stories array and hands
 * it to parseJsonItems, which calls parseItem for each story and publishes the result. The cache
 * lives in one fixed file rather than one derived from the URL.
 */
package com.sydarix.appitise.models.news;

import android.util.Log;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.utils.server.ServerHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsFeed extends NewsFeed {

	public PushNewsFeed() {
		super();
	}

	@Override
	protected final void fetchFeed() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "brandedApp.devicePushNews");
		params.put("appId", AppManager.getInstance().getAppId());
		params.put("deviceId", AppManager.getInstance().getInstallationId());

		// Network and JSON failures are swallowed, so nothing is published and the listener gets
		// only what the cache load delivers.
		try {
			InputStream stream = ServerHelper.getInstance().openStreamWithParams(AppManager.getInstance().getExportUrl(), params);
			String content = DownloadableManager.readStream(stream);
			JSONObject object = new JSONObject(content);
			JSONArray stories = object.optJSONArray("stories");
			if (stories != null) {
				parseJsonItems(stories);
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
	}

	@Override
	protected final NewsFeedItem parseItem(JSONObject story) {
		NewsFeedItem item = new NewsFeedItem();

		item.setFeed(this);
		item.setImage(getDefaultImage());
		item.setTitle(story.optString("title"));
		item.setLink(story.optString("link"));
		item.setUri(item.getLink());
		item.setDescription(story.optString("description"));
		// Nonzero values turn on the request-info and share fields of the landing page.
		item.setIncludeRequestInfo(story.optInt("requestInfo", 0) != 0);
		item.setIncludeShare(story.optInt("share", 0) != 0);

		try {
			// A story whose pubDate does not parse is dropped, because parseJsonItems skips null
			// results.
			item.setPubDate(rssDateFormat.parse(story.optString("pubDate")));
		} catch (ParseException e) {
			Log.e("push news feed", "failed parsing date", e);
			return null;
		}

		JSONObject thumbnail = story.optJSONObject("thumbnail");
		item.setThumbUrl(thumbnail != null ? thumbnail.optString("url") : null);

		return item;
	}

	@Override
	protected final File getCacheFile() {
		return AppManager.getInstance().getCacheFile("pushnotification.json");
	}

}
