/*
 * Builds one person's card from an array of row objects. Email, phone and web rows go into their
 * lists, and the name, title and thumbnail come from a type-7 row. The person starts with a copy
 * of the owning card's address list, and its value is the person's name rather than a contact
 * detail.
 */
package com.sydarix.appitise.models.contact;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.downloads.DownloadableAsset;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalContact extends BrandedContact {
	
	private String title;
	private String firstName;
	private String lastName;
	private BrandedContact owner;
	
	/**
	 * Uppercases only the first character, so "mobile" becomes "Mobile"; an empty label is left as
	 * it is.
	 */
	private static ContactRow capitalizeLabel(ContactRow row) {
		String label = row.getLabel();
		if (label.length() > 0) {
			label = label.substring(0,1).toUpperCase() + (label.length() > 1 ? label.substring(1) : "");
		}
		row.setLabel(label);
		return row;
	}

	public static PersonalContact fromJson(JSONArray o, BrandedContact owner) {
		PersonalContact result = new PersonalContact();
		result.owner = owner;
		result.setAddresses(new ArrayList(owner.getAddresses()));
		result.setEmails(new ArrayList());
		result.setUrls(new ArrayList());
		result.setPhones(new ArrayList());
		
		ContactRow thumbnailRow = null;
		for (int i=0;i<o.length();i++) {
			JSONObject item = o.optJSONObject(i);
			// The default type 0 matches no case, so rows without a "type" key are ignored. If
			// several type-7 rows appear, the last one wins.
			ContactRow row = ContactRow.fromJson(item, 0);
			switch (row.getType()) {
			case 3:
				result.getEmails().add(capitalizeLabel(row));
				break;
			case 2:
				result.getPhones().add(capitalizeLabel(row));
				break;
			case 4:
				result.getUrls().add(capitalizeLabel(row));
				break;
			case 7:
				thumbnailRow = row;
				result.setSecure(row.isSecure());
				break;
			}
		}
		if (thumbnailRow != null) {
			result.setThumbnail(DownloadableAsset.fromJson(thumbnailRow.getJson().optJSONObject("thumbnail")));
			if (result.getThumbnail() != null) {
				result.setThumbnailDrawable(AppManager.getInstance().loadDrawable(result.getThumbnail(), AppManager.getInstance().dpToPx(70.0F), AppManager.getInstance().dpToPx(70.0F)));
			}
			result.setAppName(thumbnailRow.getValue());
			result.title = thumbnailRow.getJson().optString("title");
			result.setLabel(result.title);
			result.firstName = thumbnailRow.getJson().optString("first");
			result.lastName = thumbnailRow.getJson().optString("last");
		}
		return result;
	}
	
	/**
	 * Returns the name set from the type-7 row, or null when there was no such row.
	 */
	@Override
	public final String getValue() {
		return getAppName();	
	}

	public final String getTitle() {
		return title;
	}


}
