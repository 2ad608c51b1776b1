/*
 * A single labelled contact entry with a display value and an action URL derived from its numeric
 * type. Type 2 builds a tel URI, 3 a mailto URL and 4 an http URL, and other types keep the URL
 * they were given. Rows come from JSON or from create, and both paths derive the URL before
 * returning.
 */
package com.sydarix.appitise.models.contact;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.elgin.appitise.R;

import java.io.Serializable;
import java.text.MessageFormat;

import org.json.JSONObject;

public class ContactRow implements Serializable {

	private JSONObject json;
	private int type;
	private String label;
	private String value;
	private String url;
	private String emailSubject;
	private boolean secure;
	
	public static ContactRow create(String label, String value, int type) {
		ContactRow result = new ContactRow();
		result.type = type;
		result.label = label;
		result.value = value;
		if (result.type == 3) {
			result.emailSubject = "";
			result.buildMailto();
		}
		result.normalize();
		return result;
	}
	public static ContactRow fromJson(JSONObject o, int defaultToType) {
		ContactRow result = new ContactRow();
		// A "type" key in the JSON wins over the caller's default. The raw object is kept so that
		// subclasses can read extra keys through getJson.
		result.type = o.optInt("type", defaultToType);
		result.json = o;
		result.label = o.optString("label");
		result.value = o.optString("value");
		result.url = o.optString("url");
		result.secure = o.optString("secure", "false").equalsIgnoreCase("TRUE");
		if (result.type == 3) {
			result.emailSubject = o.optString("emailSubject");
			result.buildMailto();
		}
		result.normalize();
		
		return result;
	}
	
	private void normalize() {
		switch (type) {
		case 2:
			this.url = AppManager.toTelUri(value);
			break;
		case 4:
			if (url == null || url.length() == 0) {
				url = value;
			}
			if (!url.startsWith("http")) {
				url = "http://" + url;
			}
			break;
		default:
			break;
		}
	}
	
	private void buildMailto() {
		String urlPattern = "mailto:{0}?subject={1}";
		this.url = MessageFormat.format(urlPattern, value, emailSubject);
	}
	
	public Drawable getDrawable() {
		return null;
	}
	
	public final void setSecure(boolean secure) {
		this.secure = secure;
	}
	public final void setLabel(String label) {
		this.label = label;
	}
	/**
	 * Does not recompute url, so the URL still reflects the earlier value.
	 */
	public final void setValue(String value) {
		this.value = value;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Rebuilds the mailto URL from the current value, whatever the row's type.
	 */
	public final void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
		buildMailto();
	}
	/**
	 * Returns 0 for any type other than 3, 2 or 4.
	 */
	public int getIconResource() {
		switch (type) {
		case 3:
			return R.drawable.envelope;
		case 2:
			return R.drawable.phone;
		case 4:
			return R.drawable.planet;
		default:
			return 0;
		}
	}

	public int getType() {
		return type;
	}
	
	public final String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public final String getUrl() {
		return url;
	}
	
	public final String getEmailSubject() {
		return emailSubject;
	}
	
	public final JSONObject getJson() {
		return json;
	}
	
	public final boolean isSecure() {
		return secure;
	}

}
