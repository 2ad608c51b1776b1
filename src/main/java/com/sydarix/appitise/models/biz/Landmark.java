/*
 * Turns one club JSON object into a named map point with a contact card. The "addrLoc" object
 * feeds both the GeoPoint and a single branded address. Non-empty phone, email and website strings
 * each become one contact row. Landmarks order by name, which BizListManager uses when sorting.
 */
package com.sydarix.appitise.models.biz;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.contact.BrandedAddress;
import com.sydarix.appitise.models.contact.BrandedContact;
import com.sydarix.appitise.models.contact.ContactRow;
import com.sydarix.appitise.utils.MapUtils;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

import org.json.JSONObject;

public class Landmark implements Comparable {

	private GeoPoint location;
	private String name;
	private Drawable icon;
	private BrandedContact contact;
	
	public static Landmark fromJson(JSONObject o) {

		Landmark result = new Landmark();

		result.name = o.optString("club_name");
		
		result.location = MapUtils.parsePoint(o.optJSONObject("addrLoc"));
		
		// Rows are made through ContactRow.create: the phone row gets a tel URI, the email row
		// gets a mailto URL with an empty subject, and the website row gets an http URL. The icon
		// is left unset.
		LandmarkContact contact = new LandmarkContact();
		contact.setAppName(result.name);
		contact.setAddresses(new ArrayList<BrandedAddress>());
		// This is null when "addrLoc" is absent or has no "Street" key, and then the address list
		// stays empty.
		BrandedAddress address = BrandedAddress.fromJson(o.optJSONObject("addrLoc"));
		if (address != null) {
			contact.getAddresses().add(address);
		}
		contact.setEmails(new ArrayList<ContactRow>());
		contact.setPhones(new ArrayList<ContactRow>());
		contact.setUrls(new ArrayList<ContactRow>());
		
		String telCheck = o.optString("phone");
		if (telCheck != null && telCheck.length() > 0) {
			contact.getPhones().add(ContactRow.create("Phone", telCheck, 2));
		}
		String emailCheck = o.optString("email");
		if (emailCheck != null && emailCheck.length() > 0) {
			contact.getEmails().add(ContactRow.create("Email", emailCheck, 3));
		}
		String websiteCheck = o.optString("website_url");
		if (websiteCheck != null && websiteCheck.length() > 0) {
			contact.getUrls().add(ContactRow.create("Website", websiteCheck, 4));
		}
		
		result.contact = contact;
		
		return result;
		
	}

	public final GeoPoint getLocation() {
		return location;
	}

	public final String getName() {
		return name;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public final BrandedContact getContact() {
		return contact;
	}

	public final void setContact(BrandedContact contact) {
		this.contact = contact;
	}

	public final void setLocation(GeoPoint location) {
		this.location = location;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Uses plain String ordering, so it is case-sensitive: "Zeta" sorts before "alpha". A
	 * non-Landmark argument fails the cast.
	 */
	@Override
	public int compareTo(Object o) {
		Landmark other = (Landmark)o;
		return name.compareTo(other.name);
	}

}
