/*
 * Abstract news feed that keeps calendar events in one list, guarded by synchronizing on that
 * list, and filters them to a whole date range that spans the future ranges. refresh registers the
 * feed for startup callbacks, creates the list if needed and recomputes the ranges before the base
 * refresh runs; onStartup calls refresh again. Events enter through replaceItems, which drops
 * those tied to a superseded feed URL and adds unseen ones inside the range. readCache and
 * writeCache move the list to and from a cache file, and listeners receive the whole list.
 */
package com.sydarix.appitise.models.news.cal;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.StartupListener;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.models.news.FeedDateRange;
import com.sydarix.appitise.models.news.FormattedEventAboutPage;
import com.sydarix.appitise.models.news.NewsFeed;
import com.sydarix.appitise.models.news.NewsFeedItem;
import com.sydarix.appitise.models.news.NewsFeedListener;
import com.sydarix.appitise.utils.list.WrappingTextCell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CalendarFeed extends NewsFeed implements StartupListener {
	private List calendars;
	private static DateFormat isoDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH':'mm':'ss'.'SZ");
	private boolean formattedPage;
	private List items;
	private Object cacheLock = new Object();
	private FeedDateRange wholeRange;
	private List dateRanges;
	private List allDateRanges;
	/**
	 * Maps each calendar name to its definition; it is filled only by setCalendars.
	 */
	private Map calendarsByName;
	private static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(SimpleDateFormat.LONG, SimpleDateFormat.SHORT);	
	private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
	private Drawable emailIcon, phoneIcon, addIcon;
	private static CalendarFeed defaultFeed;
	public static void setDefault(CalendarFeed feed) {
		defaultFeed = feed;
	}
	/**
	 * Delivers this feed's events to the listener and starts loading them.
	 */
	public void loadEvents(NewsFeedListener listener) {
		setListener(listener);
		refresh();
	}
	public List getCalendars() {
		return calendars;
	}
	@Override
	public CharSequence buildItemText(WrappingTextCell textCell, int width, NewsFeedItem item) {
		CalendarFeedItem calItem = (CalendarFeedItem) item;
		String text = item.getTitle();
		// Timed events show a long date plus a short time; all-day events show the long date
		// alone.
		String dateString = dateTimeFormat.format(calItem.getStartDate());
		if(calItem.isAllDay()) dateString = dateFormat.format(calItem.getStartDate());
		SpannableStringBuilder titleSb = new SpannableStringBuilder();
		titleSb.append(text);
		titleSb.setSpan(new StyleSpan(Typeface.BOLD), 0, titleSb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// The date line is added only when it is non-empty and differs from the title. A title
		// "Board meeting" stays bold and gets a second line with the date at 90% size.
		if(dateString != null && dateString.length() > 0 && !text.equals(dateString)) {
			titleSb.append("\n");
			SpannableStringBuilder subtitleSb = new SpannableStringBuilder();
			subtitleSb.append(dateString);
			subtitleSb.setSpan(new RelativeSizeSpan(.90F), 0, subtitleSb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			titleSb.append(subtitleSb);
		}
		return titleSb;
	}
	@Override
	public void setListener(NewsFeedListener listener) {
		super.setListener(listener);
		// When items already exist, a new listener receives them at once; a null listener, or a
		// feed whose list has not been created yet, dispatches nothing.
		if(listener != null && items != null) {
			synchronized(this.items) {
				try {
					dispatchItems("", false);
				} catch(IOException ex) {
					Log.w(getClass().getCanonicalName(), "setting listener", ex);
				}
			}
		}
	}
	protected void mergeItems(String oldFeedUrl, List newItems) {
		replaceItems(oldFeedUrl, newItems);
	}
	protected void setItems(List items) {
		this.items = items;
	}
	@Override
	protected boolean handleItemsMessage(Message msg) {
		synchronized(this.items) {			
			if(this.getListener() != null) {
				getListener().onItemsLoaded(this, this.items, true);

			}
			// Returns true whether or not a listener is set, so the message counts as handled
			// either way.
			return true;
		}
	}
	/**
	 * Needs items to be non-null and wholeRange to be set, which refresh provides. With oldFeedUrl
	 * "u", every stored item whose feedUrl equals "u" is removed; a null oldFeedUrl removes
	 * nothing. Each new item that is not already contained and lies inside wholeRange is then
	 * prepared and appended.
	 */
	protected void replaceItems(String oldFeedUrl, List items) {
		synchronized(this.items) {
			if(oldFeedUrl != null) {
				Iterator iterator = this.items.iterator();
				while(iterator.hasNext()) {
					if(((CalendarFeedItem)iterator.next()).getFeedUrl().equals(oldFeedUrl)) {
						iterator.remove();
					}
				}
			}
		}
		synchronized(this.items) {
			if(items != null) {
				for(Object item : items) {
					if(!this.items.contains(item) && this.wholeRange.isItemInRange((NewsFeedItem) item)) {
						prepareItem((NewsFeedItem) item);
						this.items.add(item);
					}
				}
			}
		}
	}
	public void setCalendars(List calendars) {
		// A later calendar with the same name replaces an earlier one in the map; the list itself
		// is stored as passed.
		calendarsByName = new HashMap();
		if(calendars != null) {
			for(Object calendar : calendars) {
				calendarsByName.put(((CalendarDefinition)calendar).getName(), calendar);
			}
		}
		this.calendars = calendars;
	}

	@Override
	public AboutPage getAboutPage(NewsFeedItem item) throws JSONException {
		AboutPage page = null;
		CalendarFeedItem calItem = (CalendarFeedItem) item;
		// Only events whose calendar has a landing page get a page, and its template is filled
		// from the item's toMap values.
		if(calItem.getCalendar() != null && calItem.getCalendar().getLandingPage() != null) {
			// With formattedPage set, the parse is given FormattedEventAboutPage as the class and
			// the result is cast to attach the event; otherwise the class is null.
			Class cls = formattedPage ? FormattedEventAboutPage.class : null;
			page = AboutPage.parse(calItem.getCalendar().getLandingPage(), calItem.toMap(), cls);
			if(formattedPage) {
				((FormattedEventAboutPage)page).setEvent((CalendarFeedItem) item);
			}
		}
		return page;
	}
	@Override
	protected void startDownloadThread() {
		super.startDownloadThread();
	}


	@Override
	protected NewsFeedItem parseCachedItem(JSONObject object) {
		// Cached objects hold the toJson form, so readJson is used rather than parseEvent, and the
		// item has no calendar until one is set.
		CalendarFeedItem item = new CalendarFeedItem();
		item.readJson(object);
		return item;
	}
	@Override
	public void refresh() {
		AppManager.getInstance().addStartupListener(this);
		if(this.items == null) {
			items = new ArrayList();
		}
		// wholeRange is set here before the base refresh runs, and replaceItems filters on it.
		refreshDateRanges();
		super.refresh();
	}
	protected void loadConfig(JSONObject config) {
		// Any nonzero formattedPage turns on formatted landing pages. Each icon present is loaded
		// at 70 dp square, and a missing asset leaves the earlier icon in place.
		formattedPage = config.optInt("formattedPage") != 0;
		DownloadableAsset emailIconAsset = DownloadableAsset.fromJson(config.optJSONObject("emailIcon"));
		if(emailIconAsset != null) {
			this.emailIcon = null;
			this.emailIcon = AppManager.getInstance().loadDrawable(emailIconAsset, AppManager.getInstance().dpToPx(70.0F), AppManager.getInstance().dpToPx(70.0F));
		}
		DownloadableAsset phoneIconAsset = DownloadableAsset.fromJson(config.optJSONObject("phoneIcon"));
		if(phoneIconAsset != null) {
			this.phoneIcon = null;
			this.phoneIcon = AppManager.getInstance().loadDrawable(phoneIconAsset, AppManager.getInstance().dpToPx(70.0F), AppManager.getInstance().dpToPx(70.0F));
		}
		DownloadableAsset addIconAsset = DownloadableAsset.fromJson(config.optJSONObject("addIcon"));
		if(addIconAsset != null) {
			this.addIcon = null;
			this.addIcon = AppManager.getInstance().loadDrawable(addIconAsset, AppManager.getInstance().dpToPx(70.0F), AppManager.getInstance().dpToPx(70.0F));
		}
	}
	@Override
	public void onStartup() {
		refresh();
	}
	public List getAllDateRanges() {
		// Computed only on the first call. Later calls return the same list and leave dateRanges
		// and wholeRange alone.
		if(allDateRanges == null) {			
			this.allDateRanges = FeedDateRange.getUpcomingDays();
			this.dateRanges = FeedDateRange.getFutureRanges();
			wholeRange = new FeedDateRange(this.getStartDate(), this.getEndDate(), "whole range");
		}
		return allDateRanges;
	}
	public List refreshDateRanges() {
		// dateRanges is assigned first because getStartDate and getEndDate read it. The whole
		// range runs from the first range's start to the last range's end, so at least one range
		// is needed.
		dateRanges = FeedDateRange.getFutureRanges();
		wholeRange = new FeedDateRange(this.getStartDate(), this.getEndDate(), "whole range");
		return dateRanges;
	}
	protected Date getEndDate() {
		return ((FeedDateRange) this.dateRanges.get(this.dateRanges.size() - 1)).getEnd();
	}
	protected Date getStartDate() {
		return ((FeedDateRange) this.dateRanges.get(0)).getStart();		
	}
	protected void readCache() {
		synchronized(cacheLock) {
			File file = this.getCacheFile();
			if(file.exists()) {
				try {
					String cache = DownloadableManager.readStream(new FileInputStream(file));
					List items = deserializeItems(cache);
					for(Object object : items) {
						prepareItem((NewsFeedItem) object);
					}
					// A null old URL keeps the current items, so cached events are added only
					// where not already present and in range, then the whole list is dispatched.
					// Any read or parse failure is logged, and then nothing is dispatched.
					replaceItems(null, items);
					dispatchItems("", false);
				} catch (FileNotFoundException e) {
					Log.w(getClass().getCanonicalName(), "failed reading cache", e);
				} catch (IOException e) {
					Log.w(getClass().getCanonicalName(), "failed reading cache", e);
				} catch (JSONException e) {
					Log.w(getClass().getCanonicalName(), "failed reading cache", e);
				}
			}
		}
	}
	protected void writeCache() {
		synchronized(this.items) {
			File file = this.getCacheFile();
			try {
				// Serialized under the items lock, so replaceItems cannot change the list while it
				// is written; failures are only logged.
				String cache = serializeItems(items, 100);
				DownloadableManager.writeFile(file, cache);
			} catch (IOException e) {
				Log.w(getClass().getCanonicalName(), "failed writing cache", e);
			} catch (JSONException e) {
				Log.w(getClass().getCanonicalName(), "failed writing cache", e);
			}
		}
	}
	public Drawable getPhoneIcon() {
		return this.phoneIcon;
	}
	public Drawable getEmailIcon() {
		return this.emailIcon;
	}
	public Drawable getAddIcon() {
		return this.addIcon;
	}
}
