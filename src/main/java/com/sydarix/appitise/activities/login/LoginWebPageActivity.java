/*
 * Registers itself with LoginMgr on each resume and unregisters on each pause, so it is attached
 * only while in the foreground.
 */
package com.sydarix.appitise.activities.login;

import android.app.Activity;

import com.sydarix.appitise.models.login.LoginMgr;

public class LoginWebPageActivity extends Activity {
	
	@Override
	protected void onPause() {
		super.onPause();
		LoginMgr.getInstance().detachActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LoginMgr.getInstance().attachActivity(this);
	}
}
