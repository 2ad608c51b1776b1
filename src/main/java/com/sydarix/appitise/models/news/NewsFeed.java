/*
 * Turns a JSON feed configuration into a feed object, downloads and parses its items, and delivers
 * them to one listener. create picks the subclass from the "type" key, copies the settings and
 * calls init last. refresh starts a cache read and a download on separate threads. Both paths turn
 * their items into one JSON string, which dispatchItems posts to a Handler, so handleItemsMessage
 * rebuilds the items and calls the listener on the thread that built the feed. Subclasses change
 * the source by overriding fetchFeed, toItem, parseItem or getCacheFile.
 */
package com.sydarix.appitise.models.news;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.models.news.cal.GoogleCalendarFeed;
import com.sydarix.appitise.models.news.fb.FacebookFeed;
import com.sydarix.appitise.models.news.weather.WeatherFeed;
import com.sydarix.appitise.utils.list.WrappingTextCell;
import com.sydarix.appitise.utils.rss.FeedParser;
import com.sydarix.appitise.utils.rss.FeedParserFactory;
import com.sydarix.appitise.utils.rss.ParserType;
import com.sydarix.appitise.utils.rss.RssMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeed {
	/**
	 * rssDateFormat is shared with subclasses and parses the day-name, day, month, year and time
	 * layout of RSS pubDate values; the US locale lets English month names parse on any device.
	 */
	protected static DateFormat rssDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzzz", Locale.US);
	protected static DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

	/**
	 * Returns null only for type "weather"; an unknown or missing type yields a plain RSS
	 * NewsFeed.
	 */
	public static NewsFeed create(JSONObject object) {
		NewsFeed feed = null;
		String type = object.optString("type", "");

		if (type.equals("weather")) {
			// no feed is created for this type
		} else if (type.equals("weatherbug")) {
			feed = new WeatherFeed();
		} else if (type.equals("facebook")) {
			feed = new FacebookFeed();
		} else if (type.equals("twitter")) {
			feed = new TwitterFeed();
		} else if (type.equals("event")) {
			// Only the event type gets the config itself as a downloadable asset at construction.
			feed = new GoogleCalendarFeed(DownloadableAsset.fromJson(object));
		} else if (type.equals("push")) {
			feed = new PushNewsFeed();
		} else {
			feed = new NewsFeed();
		}

		if (feed != null) {
			feed.type = type;
			feed.name = object.optString("name");
			feed.config = object;
			feed.url = object.optString("url");
			if (object.optJSONObject("defaultImage") != null) {
				DownloadableAsset asset = DownloadableAsset.fromJson(object.optJSONObject("defaultImage"));
				if (asset != null) {
					// The default image is decoded at 70 dp square, converted to pixels for this
					// screen.
					feed.defaultImage = AppManager.getInstance().loadDrawable(asset, AppManager.getInstance().dpToPx(70.0f), AppManager.getInstance().dpToPx(70.0f));
				}
			}
			feed.stripPrefix = object.optString("stripPrefix");
			feed.defaultTitle = object.optString("defaultTitle");
			feed.defaultLink = object.optString("defaultLink");
			// A count of 0, the default, means no item limit in fetchFeed and parseJsonItems.
			feed.itemLimit = object.optInt("count", 0);
			feed.cache = object.optBoolean("cache", true);
			feed.ignoreDescription = object.optBoolean("ignoreDescription", false);

			if (object.has("landingPage")) {
				try {
					// On failure the error is logged and landingPage stays null, so getAboutPage
					// returns null for this feed's items.
					feed.landingPage = NewsFeed.resolveLandingPage(object.optJSONObject("landingPage"));
				} catch (IOException e) {
					Log.e("news feed", "failed to create landing page", e);
				} catch (JSONException e) {
					Log.e("news feed", "failed to create landing page", e);
				}
			}

			// Called last so a subclass's init can read every field set above, including config.
			feed.init();
		}

		return feed;
	}

	private NewsFeedListener listener;
	private String name;
	private JSONObject config;
	private String url;
	private Drawable defaultImage;
	private String stripPrefix;
	private String defaultTitle;
	private String defaultLink;
	private JSONObject landingPage;
	private int itemLimit = 0;
	private boolean cache = true;
	private String type;

	public NewsFeed() {
		super();
	}

	public void init() {
	}

	/**
	 * Serializes with limit -1, so every item that passes accept is kept; the itemLimit cut has
	 * already happened in the caller.
	 */
	private void publishItems(List items, boolean writeCache) {
		try {
			String s = serializeItems(items, -1);
			dispatchItems(s, writeCache);
		} catch (JSONException e) {
			Log.w(getClass().getCanonicalName(), "failed updating list", e);
		} catch (IOException e) {
			Log.w(getClass().getCanonicalName(), "failed updating list", e);
		}
	}

	private static String stripHtml(String html) {
		if (html == null) {
			return "";
		}
		// Drops every tag from '<' to the nearest '>' and only then decodes entities, so an
		// escaped "&lt;b&gt;" survives as visible text; "<b>A &amp; B</b>" becomes "A & B".
		String s = html.replaceAll("\\<.*?>", "");
		s = StringEscapeUtils.unescapeHtml(s);
		return s;
	}

	/**
	 * sets the feed and default image on an item restored from serialized form; override in subclass to configure
	 * more
	 */
	protected void prepareItem(NewsFeedItem item) {
		// Needed because feed and image are not part of the JSON form; runs on the handler thread
		// for each item rebuilt from a message.
		item.setFeed(this);
		item.setImage(defaultImage);
	}

	public static JSONObject resolveLandingPage(JSONObject page) throws IOException, JSONException {
		// A page with localFileName refers to a downloaded asset and is replaced by that asset's
		// JSON; any other page is used inline.
		if (page.has("localFileName")) {
			DownloadableAsset asset = DownloadableAsset.fromJson(page);
			page = DownloadableManager.getInstance().loadAssetJson(asset);
		}
		return page;
	}

	protected NewsFeedItem toItem(RssMessage message) {
		NewsFeedItem item = new NewsFeedItem();
		item.setFeed(this);
		// stripHtml turns a null title into "", so the startsWith check below never meets a null
		// title; the description stays null when ignoreDescription is set.
		item.setTitle(stripHtml(message.getTitle()));
		if (!ignoreDescription) {
			item.setDescription(stripHtml(message.getDescription()));
		}
		if (stripPrefix != null && stripPrefix.length() > 0) {
			if (item.getTitle().startsWith(stripPrefix)) {
				// The prefix is cut and the rest trimmed, so prefix "News:" on "News: Match
				// report" gives "Match report"; text not starting with it is left as is.
				item.setTitle(item.getTitle().substring(stripPrefix.length()).trim());
			}
			if (item.getDescription() != null && item.getDescription().startsWith(stripPrefix)) {
				item.setDescription(item.getDescription().substring(stripPrefix.length()).trim());
			}
		}
		// uri keeps the message's own link even when defaultLink replaces link below, so equality
		// and hashing still tell items apart.
		item.setLink(message.getLink().toExternalForm());
		item.setUri(item.getLink());
		item.setPubDate(message.getDate());
		item.setThumbUrl(message.getThumbUrl());
		item.setImage(defaultImage);
		if (defaultLink != null && defaultLink.length() > 0) {
			item.setLink(defaultLink);
		}
		return item;
	}

	public CharSequence buildItemText(WrappingTextCell cell, int width, NewsFeedItem item) {
		int titleLines = cell.getLineCount(item.getTitle(), width);

		String heading = item.getTitle();
		String description = item.getDescription();

		// A title that wraps to more than three lines at this width moves into the description
		// slot, replacing the real description, but only when a defaultTitle exists to head it.
		if (titleLines > 3) {
			// show the default title and move the long title into the description
			if (defaultTitle != null && defaultTitle.length() > 0) {
				heading = defaultTitle;
				description = item.getTitle();
			}
		}

		if (heading == null || heading.trim().length() == 0) {
			heading = defaultTitle;
		}

		SpannableStringBuilder s = new SpannableStringBuilder();
		s.append(heading);
		// Bold covers only the heading; the description appended later lies outside that span and
		// is shown at 90% size.
		s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// The description is skipped when empty or identical to the heading, so a feed whose
		// description repeats the title shows one line.
		if (description != null && description.length() > 0 && !heading.equals(description)) {
			s.append("\n");

			SpannableStringBuilder desc = new SpannableStringBuilder();
			desc.append(description);
			desc.setSpan(new RelativeSizeSpan(0.9f), 0, desc.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			s.append(desc);
		}

		return s;
	}

	/**
	 * override in subclass to allow custom filtering of items
	 */
	protected boolean accept(NewsFeedItem item) {
		return true;
	}

	/**
	 * A limit of -1, or one not below the list size, keeps the whole list; otherwise the first
	 * limit items are taken before accept filters them, so limit 3 over 5 items with one rejected
	 * among the first three yields 2 entries. The output {"items":[...]} is what deserializeItems
	 * reads back.
	 */
	protected final String serializeItems(List items, int limit) throws JSONException {
		List limited;

		if (limit >= 0 && limit < items.size()) {
			limited = items.subList(0, limit);
		} else {
			limited = items;
		}

		JSONObject o = new JSONObject();
		JSONArray array = new JSONArray();
		for (NewsFeedItem item : (List<NewsFeedItem>) limited) {
			if (accept(item)) {
				array.put(item.toJson());
			}
		}
		o.put("items", array);
		return o.toString();
	}

	protected final List deserializeItems(String s) throws JSONException {
		JSONObject o = new JSONObject(s);
		List list = new ArrayList();
		JSONArray array = o.optJSONArray("items");
		for (int a = 0; a < array.length(); a++) {
			JSONObject item = array.getJSONObject(a);
			// Subclasses override parseCachedItem to rebuild their own item type; a null return
			// drops the entry.
			NewsFeedItem feedItem = parseCachedItem(item);
			if (feedItem != null) {
				list.add(feedItem);
			}
		}
		return list;
	}

	/**
	 * Runs on the download thread. A runtime failure part-way still publishes the items gathered
	 * so far, possibly none, and that list overwrites the cache when caching is on.
	 */
	protected void fetchFeed() {
		FeedParser feedParser = FeedParserFactory.getParser(getParserType(), url);
		int idx = 0;
		List list = new ArrayList();
		try {
			List messages = feedParser.parseFeed();
			for (RssMessage message : (List<RssMessage>) messages) {
				NewsFeedItem item = toItem(message);
				if (item != null) {
					list.add(item);
					idx++;
					// Only items that toItem returned are counted, so itemLimit 2 stops after the
					// second kept item.
					if (itemLimit > 0 && idx >= itemLimit) {
						break;
					}
				}
			}
		} catch (RuntimeException e) {
			Log.e(getClass().getCanonicalName(), "failed parsing url", e);
		}

		publishItems(list, cache);
	}

	protected final void parseJsonItems(JSONArray items) {
		List parsed = new ArrayList();
		int len = items.length();
		if (itemLimit > 0) {
			// Here the limit counts input positions, not kept items: itemLimit 3 with one
			// unparseable story among the first three publishes 2.
			len = Math.min(itemLimit, len);
		}
		for (int a = 0; a < len; a++) {
			JSONObject story = items.optJSONObject(a);
			NewsFeedItem item = parseItem(story);
			if (item != null) {
				parsed.add(item);
			}
		}

		publishItems(parsed, cache);
	}

	/**
	 * use this if you are overriding fetchFeed and you have a serialized list of items already
	 * 
	 * @param json
	 *            the serialized items
	 * @param writeCache
	 *            whether the items should also be written to the cache file
	 */
	protected final void dispatchItems(String json, boolean writeCache) throws IOException {
		// Skips only when the input is empty and an earlier message is still queued; otherwise the
		// string is posted even if empty.
		if ((json == null || json.length() == 0) && handler.hasMessages(0)) {
			// no information to publish and a previous message has not been consumed
			// skip this update
			return;
		}
		Message msg = Message.obtain(handler);
		msg.getData().putSerializable("items", json);
		handler.sendMessage(msg);
		// The cache is written after posting, and only when the caller asks and the feed's cache
		// flag is on; loadCache passes false, so a cache read is not written back.
		if (writeCache && cache) {
			DownloadableManager.writeFile(getCacheFile(), json);
		}
	}

	public final void setDefaultImage(Drawable defaultImage) {
		this.defaultImage = defaultImage;
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * Rebuilds items from the posted JSON, attaches feed and image through prepareItem, then calls
	 * the listener with replaceAll false. A JSON error is logged and the listener is not called.
	 * Always returns true, marking the message as handled.
	 */
	protected boolean handleItemsMessage(Message message) {
		if (message.getData().containsKey("items")) {
			String json = (String) message.getData().get("items");
			try {
				List list = deserializeItems(json);
				for (NewsFeedItem item : (List<NewsFeedItem>) list) {
					prepareItem(item);
				}
				if (listener != null) {
					listener.onItemsLoaded(this, list, false);
				}
			} catch (JSONException e) {
				Log.w(getClass().getCanonicalName(), "failed reading cache", e);
			}
		}
		return true;
	}

	public void setListener(NewsFeedListener listener) {
		this.listener = listener;
	}

	private boolean busy;

	private boolean ignoreDescription;

	/**
	 * Created with the Looper of the thread that constructs the feed; that thread must have one,
	 * and it is where the listener runs.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return handleItemsMessage(msg);
		}
	});

	/**
	 * Subclasses that call parseJsonItems must override this; a null return drops the story.
	 */
	protected NewsFeedItem parseItem(JSONObject story) {
		throw new UnsupportedOperationException("subclass must implement this method");
	}

	public final NewsFeedListener getListener() {
		return listener;
	}

	public final String getDefaultTitle() {
		return this.defaultTitle;
	}

	public Drawable getDefaultImage() {
		return defaultImage;
	}

	public final void limitToOne() {
		itemLimit = 1;
	}

	public final void disableCache() {
		cache = false;
	}

	protected void startDownloadThread() {
		new Thread("news download thread") {
			@Override
			public void run() {
				fetchFeed();
			}
		}.start();
	}

	protected NewsFeedItem parseCachedItem(JSONObject object) {
		NewsFeedItem item = new NewsFeedItem();
		item.readJson(object);
		return item;
	}

	public final String getDefaultLink() {
		return defaultLink;
	}

	/**
	 * override me to return a different parser
	 */
	protected ParserType getParserType() {
		return ParserType.ANDROID_SAX;
	}

	/**
	 * The cache read and the download run on separate threads with no ordering, so cached items
	 * may arrive after fresh ones; each delivery is its own onItemsLoaded call.
	 */
	public void refresh() {
		busy = false;
		if (cache) {
			new Thread() {
				@Override
				public void run() {
					loadCache();
				}
			}.start();
		}
		startDownloadThread();
	}

	protected final void loadCache() {
		File cacheFile = getCacheFile();
		if (cacheFile.exists()) {
			try {
				// An empty file is ignored; a failed read is logged, and the download still runs
				// on its own thread.
				String s = DownloadableManager.readStream(new FileInputStream(cacheFile));
				if (s.length() > 0) {
					dispatchItems(s, false);
				}
			} catch (FileNotFoundException e) {
				Log.w(getClass().getCanonicalName(), "failed reading cache", e);
			} catch (IOException e) {
				Log.w(getClass().getCanonicalName(), "failed reading cache", e);
			}
		}
	}

	protected File getCacheFile() {
		// The name is the hash of class name, URL and type plus ".feed", with a leading minus when
		// the hash is negative; feeds with the same three values share one file.
		String s = getClass().getCanonicalName() + url + type;
		int hashCode = s.hashCode();
		return AppManager.getInstance().getCacheFile("" + hashCode + ".feed");
	}

	public AboutPage getAboutPage(NewsFeedItem item) throws JSONException {
		if (landingPage != null) {
			return AboutPage.parse(landingPage, item.toMap(), null);
		}
		return null;
	}

	public final JSONObject getConfig() {
		return config;
	}

	public final String getName() {
		return name;
	}

}
