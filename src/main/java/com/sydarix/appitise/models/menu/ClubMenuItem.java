/*
 * Parses one menu item from JSON and turns it into a form field for ordering. An item's path
 * extends its owning menu's path, and its option groupings come from ItemOptionGrouping, which in
 * turn builds ItemOption objects. toFormField converts that tree into a choice field with nested
 * groupings, and adds a formatted price to the prompt when the price is positive.
 */
package com.sydarix.appitise.models.menu;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.CounterWithChoiceField;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.downloads.DownloadableAsset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubMenuItem implements Serializable {
	
	private static final long serialVersionUID = 8295724453168717328L;
	private String itemId;
	/**
	 * Full dotted path, used as the form field's paramName and as the prefix for option paths.
	 */
	String path;
    String name;
    List optionGroupings;
    String description;
	private transient Drawable icon;
	private ClubMenu menu;
	double price;
	
    /**
     * With menu path m1.c2 and mid i3, the path is m1.c2.i3; with no menu it is just the item id.
     */
    public static ClubMenuItem parse(JSONObject itemObj, ClubMenu menu) {
		ClubMenuItem result = new ClubMenuItem();
		
		result.itemId = itemObj.optString("mid");
		result.name = itemObj.optString("name");
		result.description = itemObj.optString("description");
		if (result.description == null) {
			result.description = "";
		}
		result.menu = menu;
		if (menu == null) {
			result.path = result.itemId;
		} else {
			result.path = menu.getPath() + "." + result.itemId;
		}
		// The icon is loaded only from what is already stored; no download is started for it here.
		if (itemObj.has("icon")) {
			DownloadableAsset asset = DownloadableAsset.fromJson(itemObj.optJSONObject("icon"));
			if (asset != null) {
				result.icon = AppManager.getInstance().loadDrawable(asset, AppManager.getInstance().dpToPx(70.0F), AppManager.getInstance().dpToPx(70.0F));
			}
		}
		List optionGroupingList = new ArrayList();
		
		JSONArray groupingArray = itemObj.optJSONArray("optionGroupings");
		if (groupingArray != null) {
			for (int i = 0; i < groupingArray.length(); i++) {
				ItemOptionGrouping itemOptionGrouping = ItemOptionGrouping.parse(groupingArray.optJSONObject(i), result);
				// Groupings with no options come back as null and are dropped.
				if (itemOptionGrouping != null) {
					optionGroupingList.add(itemOptionGrouping);
				}
			}
		}
		// If no grouping survives, the item object itself is read as one grouping, so an item with
		// a top-level options array gets a single grouping named after the item.
		if (optionGroupingList.size() == 0) {
			ItemOptionGrouping defaultGrouping = ItemOptionGrouping.parse(itemObj, result);
			if (defaultGrouping != null) {
				optionGroupingList.add(defaultGrouping);
			}
		}
		result.optionGroupings = optionGroupingList;
		// A missing price is 0, which keeps the price out of the prompt in toFormField.
		result.price = itemObj.optDouble("price", 0);
		
		return result;
	}

	public final FormField toFormField() {
		FormField field;
		// After parse the list is never null, so an item without groupings becomes a plain type-20
		// field and one with groupings becomes a type-21 counter field.
		if (this.optionGroupings != null && this.optionGroupings.size() > 0) {
			CounterWithChoiceField counterField = new CounterWithChoiceField();
			List groupings = new ArrayList();
			for (Iterator iterator = this.optionGroupings.iterator(); iterator.hasNext();) {
				ItemOptionGrouping optionGrouping = (ItemOptionGrouping) iterator.next();
				
				groupings.add(optionGrouping.toChoiceGrouping());
			}
			counterField.setGroupings(groupings);
			counterField.setType(21);
			field = counterField;
		} else {
			field = new FormField();
			field.setType(20);
		}
		String prompt = this.description;
		// A price of 0 or below leaves the prompt as the bare description.
		if (this.price > 0) {
			prompt = OrderManager.getInstance().formatItemPrice(this) + " " + this.description;
		}
		field.setLabel(this.name);
		field.setPrompt(prompt);
		field.setIcon(this.icon);
		field.setParamName(this.path);
		
		return field;
	}
}
