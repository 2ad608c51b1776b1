/*
 * Parses a page of list entries from JSON, building VenuePage items when listType is "venues" and
 * plain ListItem items otherwise. Each parsed item is tied to this page and builds its email page.
 * Items whose parentNid names another parsed item are then moved under that item, so items ends up
 * holding top-level entries only. Page flags, the header font size and three 70dp contact icons
 * are read last.
 */
package com.sydarix.appitise.models.about.list;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPage extends AboutPage {

	private double headerFontSize;
	private DownloadableAsset emailIcon;
	private Drawable emailIconDrawable;
	private DownloadableAsset locationIcon;
	private Drawable locationIconDrawable;
	private DownloadableAsset phoneIcon;
	private Drawable phoneIconDrawable;
	private boolean includeLocation;
	private List items;
	/**
	 * 0 for plain items, 1 for venues; returned by getType.
	 */
	private int listType;
	private boolean addAlphaIndex;
	private JSONObject reserveForm;

	public final Drawable getPhoneIcon() {
		return phoneIconDrawable;
	}

	public final Drawable getEmailIcon() {
		return emailIconDrawable;
	}

	public final Drawable getLocationIcon() {
		return locationIconDrawable;
	}

	public final JSONObject getReserveForm() {
		return reserveForm;
	}

	public static ListPage parse(JSONObject json)
			throws JSONException {
		ListPage result = new ListPage();
		Class itemClass = null;
		JSONArray array = null;

		// Any other value, including a missing one, gives a plain list.
		if ("venues".equals(json.optString("listType"))) {
			array = json.optJSONArray("venues");
			result.listType = 1;
			itemClass = VenuePage.class;
		} else {
			array = json.optJSONArray("items");
			result.listType = 0;
			itemClass = ListItem.class;
		}
		
		List list = new ArrayList();
		// Maps each item's nid to the item so parents can be found in a single pass; if two items
		// share a nid, the later one wins.
		Map lookup = new HashMap();
		// Read before the loop because buildEmailPage on each item reads it through the page.
		result.reserveForm = json.optJSONObject("reserveForm");

        if (array != null) {
	        for (int i = 0; i < array.length(); i++) {
	            JSONObject jo = array.optJSONObject(i);
                ListItem it = (ListItem)AboutPage.parse(jo, null, itemClass);
                // Entries that fail to parse come back null and are skipped.
                if (it != null) {
	                // The page must be set before buildEmailPage, which needs this page's reserve
	                // form.
	                it.setPage(result);
	                it.buildEmailPage();
	                lookup.put(jo.optString("nid"), it);
	                list.add(it);
	            }
	        }
        }

        // Iterates over a copy because matched children are removed from list during the loop.
        // Example: A (nid 1), B (parentNid 1) and C (parentNid 2, B's nid) leave list holding only
        // A, with B under A and C under B. An unknown parentNid keeps the item at top level.
        for (ListItem item : new ArrayList<ListItem>(list)) {
            if (item.getParentNid().length() > 0) {
                ListItem parent = (ListItem) lookup.get(item.getParentNid());
                if (parent != null) {
                    parent.getChildren().add(item);
                    list.remove(item);
                }
            }
        }

		result.items = list;
		result.addAlphaIndex = MapUtils.optFlag(json, "addAlphaIndex");
		result.includeLocation = MapUtils.optFlag(json, "includeLocation");
		// The header size defaults to 14 when absent or not a number.
		result.headerFontSize = json.optDouble("headerFontSize", 14.0D);
		
		//load up phone icon
		if (json.has("phoneIcon"))
			result.phoneIcon = DownloadableAsset.fromJson(json.optJSONObject("phoneIcon"));
		// Each icon is decoded only when its key is present and yields an asset; otherwise its
		// drawable stays null.
		if (result.phoneIcon != null)
			result.phoneIconDrawable = AppManager.getInstance().loadDrawable(result.phoneIcon, AppManager.getInstance().dpToPx(70), AppManager.getInstance().dpToPx(70));
		
		//load up email icon
		if (json.has("emailIcon"))
			result.emailIcon = DownloadableAsset.fromJson(json.optJSONObject("emailIcon"));
		if (result.emailIcon != null)
			result.emailIconDrawable = AppManager.getInstance().loadDrawable(result.emailIcon, AppManager.getInstance().dpToPx(70), AppManager.getInstance().dpToPx(70));
		//load up location icon
		if (json.has("locationIcon"))
			result.locationIcon = DownloadableAsset.fromJson(json.optJSONObject("locationIcon"));
		if (result.locationIcon != null)
			result.locationIconDrawable = AppManager.getInstance().loadDrawable(result.locationIcon, AppManager.getInstance().dpToPx(70), AppManager.getInstance().dpToPx(70));

		return result;
	}

	public final List getItems() {
		return items;
	}

	public final boolean getAddAlphaIndex() {
		return addAlphaIndex;
	}

	public final int getType() {
		return listType;
	}

}
