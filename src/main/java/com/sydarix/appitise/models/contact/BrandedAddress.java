/*
 * Parses a postal address JSON object into a map contact row. Its value is a display block and its
 * URL is a geo query.
 */
package com.sydarix.appitise.models.contact;

import com.elgin.appitise.R;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.json.JSONObject;

public class BrandedAddress extends ContactRow implements Serializable {

	private String cityState;
	
	/**
	 * Returns null unless the object exists and has "Street". For example, Street "1 Main St",
	 * City "Springfield", State "IL" and ZIP "62701" give the value "1 Main St\nSpringfield, IL
	 * 62701" and the URL "geo:0,0?q=1+Main+St,Springfield,IL,62701". Street2 appears only in the
	 * value.
	 */
	public static BrandedAddress fromJson(JSONObject o) {
		BrandedAddress result = null;
		if (o != null && o.has("Street")) {
			result = new BrandedAddress();
			result.setLabel("Map");
			StringBuilder valueBuffer = new StringBuilder();
			valueBuffer.append(o.opt("Street"));
			if (o.has("Street2")) {
				valueBuffer.append("\n").append(o.optString("Street2"));
			}
			
			valueBuffer.append("\n").append(o.optString("City"));
			valueBuffer.append(", ").append(o.optString("State"));
			valueBuffer.append(" ").append(o.optString("ZIP"));
			result.setValue(valueBuffer.toString());
			String url = "geo:0,0?q={0},{1},{2},{3}";
			result.setUrl(MessageFormat.format(
					url,
					URLEncoder.encode(o.optString("Street")),
					URLEncoder.encode(o.optString("City")),
					URLEncoder.encode(o.optString("State")),
					URLEncoder.encode(o.optString("ZIP"))));
			result.cityState = o.optString("City") + ", " + o.optString("State");
		}

		return result;
	}
	
	public final String getCityState() {
		return cityState;
	}
	
	/**
	 * Fixed at 1 whatever the JSON holds, and shown with a map-marker icon.
	 */
	@Override
	public final int getType() {
		return 1;
	}
	
	@Override
	public final int getIconResource() {
		return R.drawable.map_marker;
	}

}
