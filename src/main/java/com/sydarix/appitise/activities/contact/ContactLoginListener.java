/*
 * Forwards each login-state change to the contact screen, which rebuilds its list so that secure
 * rows appear or disappear.
 */
package com.sydarix.appitise.activities.contact;

import com.sydarix.appitise.models.login.LoginMgrListener;

class ContactLoginListener implements LoginMgrListener {

	private ContactViewActivity activity;
	
	ContactLoginListener(ContactViewActivity activity) {
		this.activity = activity; }
	
	@Override
	public final void onLoginStateChanged() {
		activity.populateList();
	}
}
