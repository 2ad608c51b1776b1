/*
 * Builds the app's contact card from a JSON object: addresses, people, email, phone and URL rows,
 * share text and an optional thumbnail. Several values come from the AppManager singleton rather
 * than the JSON, including the card name, short URL, version and host URL. Email rows are then
 * adjusted so that a support contact is present, either by rewriting an existing support address
 * or by adding one.
 */
package com.sydarix.appitise.models.contact;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.downloads.DownloadableAsset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandedContact extends ContactRow implements Serializable {

	private static final long serialVersionUID = 187142247532211212L;

	private String appName;
	private DownloadableAsset thumbnail;
	private Drawable thumbnailDrawable;
	private List addresses;
	private List emails;
	private List urls;
	private List phones;
	private List people;

	private boolean cornersSquared;

	private String friendSubject;
	private String friendBody;

	public static BrandedContact fromJson(JSONObject o) {
		BrandedContact result = new BrandedContact();
		
		boolean foundSupport = false;
		
		result.cornersSquared = o.optBoolean("dontRoundCorners", false);

		JSONObject appInfo = o.optJSONObject("appInfo");
		if (appInfo != null) {
			// The share body is the configured text, a blank line, then the app's short URL. Both
			// share fields stay null when "appInfo" is missing.
			result.friendBody = appInfo.optString("friendBody") + "\n\n" + AppManager.getInstance().getShortUrl();
			result.friendSubject = appInfo.optString("friendSubject");
		}
		
		JSONArray addresses = o.optJSONArray("address");
		result.addresses = new ArrayList();
		for (int i = 0; addresses != null && i < addresses.length(); i++) {
			// Each entry wraps its address in an "addressDict" object, and entries without a
			// street are dropped.
			BrandedAddress address = BrandedAddress.fromJson(addresses.optJSONObject(i).optJSONObject("addressDict"));
			if (address != null) {
				result.addresses.add(address);
			}
		}
		// People must be parsed after addresses, because PersonalContact.fromJson copies the
		// owner's address list, which is null until the block above runs.
		result.people = new ArrayList();
		JSONArray personArray = o.optJSONArray("people");
		if (personArray != null) {
			for (int i = 0; i < personArray.length(); i++) {
				result.people.add(PersonalContact.fromJson(personArray.optJSONArray(i), result));
			}
		}
		// Only the string "true", in any case, counts as secure. A JSON boolean true also reads as
		// "true" through optString.
		result.setSecure(o.optString("secure", "false").equalsIgnoreCase("TRUE"));
		// The default types 3, 2 and 4 give email, phone and web rows, but a row's own "type" key
		// overrides them.
		result.emails = parseRows(o.optJSONArray("emails"), 3);
		result.phones = parseRows(o.optJSONArray("phones"), 2);
		result.urls = parseRows(o.optJSONArray("urls"), 4);

		// An email starting with "support" on either of the two known vendor domains gets the app
		// version appended to its subject and is pointed at the single vendor support address.
		// That match suppresses the fallback row below.
		for (Iterator iter = result.emails.iterator(); iter.hasNext();) {
			ContactRow contactRow = (ContactRow) iter.next();
			if (contactRow.getValue().endsWith("appbuilder.example") && contactRow.getValue().startsWith("support")) {
				contactRow.setEmailSubject(contactRow.getEmailSubject() + " " + AppManager.getInstance().getVersionName());
				contactRow.setValue("support@appvendor.example");
				foundSupport = true;
			} else if (contactRow.getValue().endsWith("appvendor.example") && contactRow.getValue().startsWith("support")) {
				contactRow.setEmailSubject(contactRow.getEmailSubject() + " " + AppManager.getInstance().getVersionName());
				contactRow.setValue("support@appvendor.example");
				foundSupport = true;
			}
		}
		
		// The fallback address depends on which CMS host is configured, with the vendor address
		// used for any other host. Setting the subject also rebuilds the mailto URL. A
		// JSONException is only logged, and no support row is added.
		if (!foundSupport) {
			// add an email row for app support
			try {
				JSONObject emailObject = new JSONObject("{\"label\":\"App Help\",\"value\":\""
						+ (AppManager
								.getInstance()
								.getBaseHostUrl()
								.equals("https://cms.partner-one.example") ? "app-support@partner-one.example"
								: AppManager
										.getInstance()
										.getBaseHostUrl()
										.equals("https://cms.partner-two.example") ? "app-support@partner-two.example"
										: "support@appvendor.example")
						+ "\",\"emailSubject\":\"App Support Question\"}");
				ContactRow support = ContactRow.fromJson(emailObject, 3);
				support.setEmailSubject(AppManager.getInstance().getFullClubName() + " App Support " + AppManager.getInstance().getVersionName());
				result.emails.add(support);
			} catch (JSONException e) {
				Log.e("contact", "error creating support contact", e);
			}
			
		}
		result.appName = AppManager.getInstance().getFullClubName();
		result.thumbnail = DownloadableAsset.fromJson(o.optJSONObject("thumbnail"));
		if (result.thumbnail != null) {
			// The thumbnail is decoded at 70 by 70 dp, converted through dpToPx.
			result.thumbnailDrawable = AppManager.getInstance().loadDrawable(result.thumbnail, AppManager.getInstance().dpToPx(70.0F), AppManager.getInstance().dpToPx(70.0F));
		}
		
		return result;
	}
	
	/**
	 * Never returns null: a missing array gives an empty list. Every element is kept, and each
	 * takes its type from its own "type" key or the given default.
	 */
	private static List parseRows(JSONArray array, int type) {
		List result = new ArrayList();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				ContactRow row = ContactRow.fromJson(array.optJSONObject(i), type);
				result.add(row);
			}
		}
		return result;
	}

	/**
	 * Exposes the loaded thumbnail, whereas the base row returns null.
	 */
	@Override
	public final Drawable getDrawable() {
		return this.thumbnailDrawable;
	}


	public final void setThumbnail(DownloadableAsset thumbnail) {
		this.thumbnail = thumbnail;
	}

	public final void setThumbnailDrawable(Drawable thumbnailDrawable) {
		this.thumbnailDrawable = thumbnailDrawable;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final void setAddresses(List addresses) {
		this.addresses = addresses;
	}

	public final DownloadableAsset getThumbnail() {
		return thumbnail;
	}

	public final void setEmails(List emails) {
		this.emails = emails;
	}

	public final Drawable getThumbnailDrawable() {
		return thumbnailDrawable;
	}

	public final void setPhones(List phones) {
		this.phones = phones;
	}

	public final String getAppName() {
		return appName;
	}

	public final void setUrls(List urls) {
		this.urls = urls;
	}

	public final List getAddresses() {
		return addresses;
	}

	public final List getEmails() {
		return emails;
	}

	public final List getPhones() {
		return phones;
	}

	public final List getUrls() {
		return urls;
	}

	public final List getPeople() {
		return people;
	}

	public final String getFriendSubject() {
		return friendSubject;
	}

	public final String getFriendBody() {
		return friendBody;
	}

}
