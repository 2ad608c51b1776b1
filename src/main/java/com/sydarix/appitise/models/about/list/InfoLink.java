/*
 * Builds a tappable link entry from JSON: an optional icon decoded at 70dp square, a label and a
 * URL, each read from the "body" of a nested object under "data". parse returns null when the link
 * text is not a valid URL, and VenuePage drops such entries.
 */
package com.sydarix.appitise.models.about.list;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.downloads.DownloadableAsset;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class InfoLink {

	private DownloadableAsset asset;
	private Drawable icon;
	private String label;
	private URL link;

	public final Drawable getIcon() {
		return icon;
	}

	public final String getLabel() {
		return label;
	}

	public final URL getLink() {
		return link;
	}

	public static InfoLink parse(JSONObject json) {
		InfoLink result = new InfoLink();
		result.asset = DownloadableAsset.fromJson(json);
		if (result.asset != null)
			result.icon = AppManager.getInstance().loadDrawable(result.asset, AppManager.getInstance().dpToPx(70), AppManager.getInstance().dpToPx(70));
		JSONObject data = json.optJSONObject("data");
		// The label is null when dvg_label is absent, but an empty string when dvg_label has no
		// body, since optString falls back to empty.
		result.label = optText(data.optJSONObject("dvg_label"), "body");
		
		String linkText = optText(data.optJSONObject("dvg_link"), "body");
		if (linkText != null) {
			try {
				result.link = new URL(linkText);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A bad URL discards the whole entry, including an empty body, which URL rejects;
				// with dvg_link absent the link stays null and the entry is kept.
				result = null;
			}
		}
		return result;
	}
	
	private static String optText(JSONObject json, String propertyName) {
		return json == null ? null : json.optString(propertyName);
	}
	
}
