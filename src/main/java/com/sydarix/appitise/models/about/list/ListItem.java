/*
 * A list entry read from JSON that can nest under a parent entry and can offer a prefilled
 * reservation email page. ListPage first sets the owning page, then calls buildEmailPage, then
 * links children by parentNid. That order matters because buildEmailPage reads the reserve form
 * from the owning page.
 */
package com.sydarix.appitise.models.about.list;

import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.utils.MapUtils;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItem extends AboutPage {
	
	private List children;
	private GeoPoint location;
	private String parentNid;
	private int position;
	private String phone;
	private String reserveEmail;
	private ListPage page;
	private AboutPage emailPage;

	public final AboutPage getEmailPage() {
		return emailPage;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final void setPage(ListPage page) {
		this.page = page;
	}

	@Override
	protected void configure(JSONObject json) {
		super.configure(json);
		// Children start empty on each configure; ListPage adds them only after all siblings are
		// parsed.
		children = new ArrayList();
		// A missing key gives an empty string, which ListPage treats as a top-level entry.
		parentNid = json.optString("parentNid");
		location = MapUtils.parsePoint(json.optJSONObject("location"));
		phone = json.optString("phone");
		reserveEmail = json.optString("reserveEmail");
	}

	public final void buildEmailPage() throws JSONException {
		// setPage must run first or page is null here; after configure reserveEmail is never null,
		// since optString returns empty, so in practice the form alone decides.
		if (page.getReserveForm() != null && reserveEmail != null) {
			Map substitutions = new HashMap();
			// The form's placeholders receive the item's full title and the reservation address.
			substitutions.put("title", getFullTitle());
			substitutions.put("email", reserveEmail);
			emailPage = AboutPage.parse(page.getReserveForm(), substitutions ,
					null);
		}
	}

	public final List getChildren() {
		return children;
	}

	public final String getParentNid() {
		return parentNid;
	}

	public final int getPosition() {
		return position;
	}

	public final ListPage getPage() {
		return page;
	}

	public final String getPhone() {
		return phone;
	}

	public final String getReserveEmail() {
		return reserveEmail;
	}

	public final GeoPoint getLocation() {
		return location;
	}
}
