/*
 * Holds one news entry and converts it to and from the JSON used for the feed cache and handler
 * messages; toJson and readJson use the same keys. Identity for equals and hashCode is the uri
 * alone, while compareTo orders by pubDate and then uri. Feed, image and landing page are left out
 * of both Java serialization and JSON, so they must be attached again through setFeed and setImage
 * after reading. getAboutPage builds the item's landing page from its feed once and prunes form
 * fields by the item's flags.
 */
package com.sydarix.appitise.models.news;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.about.GenericForm;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedItem implements Serializable, Comparable {
	private static final long serialVersionUID = 1760099390520534875L;

	/**
	 * The pattern is the device locale's medium date with short time; toMap uses it for the
	 * mediumDate value.
	 */
	public static final DateFormat displayDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	private String title;
	private String description;
	private String link;
	private String uri;
	private String thumbUrl;
	private Date pubDate;
	private transient List feedNames;
	private transient NewsFeed feed;
	private transient Drawable image;
	private transient AboutPage aboutPage;
	private boolean includeShare;
	private boolean includeRequestInfo;

	public NewsFeedItem() {
		super();
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	/**
	 * Called for descriptive fields in getAboutPage; it sets the item's image as icon and its
	 * thumbnail URL as hint, so the image must be set before the page is first built.
	 */
	protected void decorateField(FormField field) {
		field.setIcon(image);
		field.setHint(thumbUrl);
	}

	public final void setFeed(NewsFeed feed) {
		this.feed = feed;
		// Each call resets feedNames to hold only this feed's name.
		feedNames = new ArrayList();
		feedNames.add(feed.getName());
	}

	public final void setLink(String link) {
		this.link = link;
	}

	public final void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	protected void onFieldsReady(List fields) {
	}

	public void readJson(JSONObject object) {
		uri = object.optString("uri");
		title = object.optString("title");
		description = object.optString("description");
		thumbUrl = object.optString("thumbUrl");
		link = object.optString("url");
		// A missing pubDate reads as 0, the epoch date; missing strings read as "", so a null
		// field that toJson left out comes back as an empty string.
		pubDate = new Date(object.optLong("pubDate"));
		includeRequestInfo = object.optBoolean("includeRequestInfo");
		includeShare = object.optBoolean("includeShare");
	}

	public final void setIncludeRequestInfo(boolean includeRequestInfo) {
		this.includeRequestInfo = includeRequestInfo;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setIncludeShare(boolean includeShare) {
		this.includeShare = includeShare;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int compareTo(Object arg0) {
		NewsFeedItem two = (NewsFeedItem) arg0;
		// Ascending order puts older items first; equal dates fall back to uri.
		int comp = pubDate.compareTo(two.pubDate);
		if (comp == 0) {
			comp = uri.compareTo(two.uri);
		}
		return comp;
	}

	public final void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NewsFeedItem other = (NewsFeedItem) obj;
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}

	/**
	 * The keys are values for the landing page template; requestInfoEmail appears only when the
	 * feed config has it.
	 */
	public Map toMap() {
		Map attrs = new HashMap();
		attrs.put("title", title);
		attrs.put("description", description);
		attrs.put("mediumDate", displayDateFormat.format(pubDate));
		if (feed.getConfig() != null && feed.getConfig().has("requestInfoEmail")) {
			attrs.put("requestInfoEmail", feed.getConfig().optString("requestInfoEmail"));
		}
		attrs.put("roundCorners", "false");
		attrs.put("shareUrl", AppManager.getInstance().getShortUrl());
		attrs.put("fullClubName", AppManager.getInstance().getFullClubName());
		return attrs;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("uri", uri);
		object.put("title", title);
		object.put("description", description);
		object.put("thumbUrl", thumbUrl);
		object.put("url", link);
		// Stored as epoch milliseconds, which readJson turns back into a Date.
		object.put("pubDate", pubDate.getTime());
		object.put("includeRequestInfo", includeRequestInfo);
		object.put("includeShare", includeShare);
		return object;
	}

	public Drawable getImage() {
		return image;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		return result;
	}

	public final String getLink() {
		return link;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}

	public final String getThumbUrl() {
		return thumbUrl;
	}

	public final Date getPubDate() {
		return pubDate;
	}

	public final NewsFeed getFeed() {
		return feed;
	}

	public final String getUri() {
		return uri;
	}

	public final AboutPage getAboutPage() throws JSONException {
		// The page is built and pruned once; later calls return the cached page without filtering
		// again, so flags changed afterwards have no effect on it.
		if (null != aboutPage) {
			return aboutPage;
		}

		if (feed != null) {
			aboutPage = feed.getAboutPage(this);
		}

		if (aboutPage != null && GenericForm.class.isAssignableFrom(aboutPage.getClass())) {
			GenericForm form = (GenericForm) aboutPage;
			List fields = new ArrayList();
			for (FormField field : (List<FormField>) form.getFields()) {
				boolean include = true;
				// descriptive field
				if (field.getType() == 9) {
					decorateField(field);
				}
				// request info field
				if (field.getType() == 12 && !includeRequestInfo) {
					include = false;
				}
				// share field
				if (field.getType() == 16 && !includeShare) {
					include = false;
				}
				if (include) {
					fields.add(field);
				}
			}
			// Subclasses may change the kept list before it replaces the form's fields.
			onFieldsReady(fields);
			form.setFields(fields);
		}

		return aboutPage;
	}
}
