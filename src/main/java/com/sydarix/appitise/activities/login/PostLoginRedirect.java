/*
 * Runs after a successful login to move the user on. When the login page's last tab id is -1, it
 * starts the activity class AppManager reports. Otherwise, unless the form was shown in place, it
 * switches the tab controller to that tab.
 */
package com.sydarix.appitise.activities.login;

import android.content.Intent;

import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.models.AppManager;

class PostLoginRedirect implements Runnable {

	private LoginResultHandler parent;
	
	PostLoginRedirect(LoginResultHandler parent) {
		this.parent = parent; }
	
	@Override
	public void run() {
		if (AppManager.getInstance().getLoginPage().getLastTabId() == -1) {
			Intent intent = new Intent();
			intent.setClass(parent.activity, AppManager.getInstance().getActivityClass());
			parent.activity.startActivity(intent); }
		
		else if (!parent.activity.getIntent().getExtras().getBoolean("inPlace")) {
			TabControllerActivity.getInstance().setTab(AppManager.getInstance().getLoginPage().getLastTabId()); }
	}
}
