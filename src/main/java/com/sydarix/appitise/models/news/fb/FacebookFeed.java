/*
 * Reads a page's posts through the Graph API client and turns each one into a NewsFeedItem.
 * fetchFeed requests getUrl() + "/feed" and passes the "data" array to parseJsonItems. A network
 * or JSON error is logged and nothing is parsed. parseItem maps one post and drops posts by other
 * authors or with an unparsable date.
 */
package com.sydarix.appitise.models.news.fb;

import android.util.Log;

import com.sydarix.appitise.models.news.NewsFeed;
import com.sydarix.appitise.models.news.NewsFeedItem;
import com.facebook.android.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFeed extends NewsFeed {

	private Facebook graph;

	public FacebookFeed() {
		graph = new Facebook("FACEBOOK_APP_ID");
		graph.setAccessToken("FACEBOOK_APP_ACCESS_TOKEN");

	}

	@Override
	protected final void fetchFeed() {
		try {
			// getUrl() serves as the page id here, the same value parseItem compares with each
			// post's author.
			String s = graph.request(getUrl()+"/feed");
			JSONObject result = new JSONObject(s);
			JSONArray a = result.getJSONArray("data");
			parseJsonItems(a);
		} catch (MalformedURLException e) {
			Log.e("facebook", "error loading feed", e);
		} catch (IOException e) {
			Log.e("facebook", "error loading feed", e);
		} catch (JSONException e) {
			Log.e("facebook", "error loading feed", e);
		}
	}

	@Override
	protected final NewsFeedItem parseItem(JSONObject o) {
		// Keeps only posts whose from.id equals the page id; others return null.
		String fromUrl = o.optJSONObject("from").optString("id");
		if (!fromUrl.equals(getUrl()))
			return null;
		String type = o.optString("type");

		NewsFeedItem item = new NewsFeedItem();
		item.setFeed(this);

		// Title fallback: links use name, then description. Other posts use message, then name,
		// then description.
		if (type.equals("link")) {
			if (o.has("name")) {
				item.setTitle(o.optString("name"));
			} else {
				if (o.has("description"))
					item.setTitle(o.optString("description"));
			}

		} else {
			if (o.has("message")) {
				item.setTitle(o.optString("message"));
			} else if (o.has("name")) {
				item.setTitle(o.optString("name"));
			} else if (o.has("description")) {
				item.setTitle(o.optString("description"));
			}
		}

		item.setUri(o.optString("id"));
		// Uses the part of the post id after the first underscore, so "123_456" gives
		// story_fbid=456. With no underscore, indexOf returns -1 and the whole id is used.
		String permalink = "http://www.facebook.com/permalink.php?story_fbid="
				+ item.getUri().substring(item.getUri().indexOf('_') + 1)
				+ "&id=" + getUrl();
		item.setLink(permalink);
		// optString gives an empty string when there is no picture, and that string is stored as
		// the thumb URL.
		String thumbUrl = o.optString("picture");
		item.setImage(getDefaultImage());
		if (thumbUrl != null) {
			item.setThumbUrl(thumbUrl);
		}

		// Description fallback differs by type, and both branches end with the title.
		if (type.equals("link")) {
			if (o.has("message")) {
				item.setDescription(o.optString("message"));
			} else if (o.has("description")) {
				item.setDescription(o.optString("description"));
			} else {
				item.setDescription(item.getTitle());
			}
		} else {
			if (o.has("description")) {
				item.setDescription(o.optString("description"));
			} else if (o.has("caption")) {
				item.setDescription(o.optString("caption"));
			} else {
				item.setDescription(item.getTitle());
			}
		}

		// The title is still null when none of the title keys were present.
		if (item.getTitle() == null) {
			item.setTitle(getDefaultTitle());
		}

		String dateString = o.optString("created_time");
		try {
			// A post whose created_time does not parse is dropped, as an item without a publish
			// date can't be cached, sorted or grouped.
			item.setPubDate(isoDateFormat.parse(dateString));
		} catch (ParseException e) {

			Log.e("facebook", "failed parsing date", e);
			return null;
		}
		return item;
	}
}
