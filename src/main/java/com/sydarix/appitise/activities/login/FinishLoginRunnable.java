/*
 * Finishes the login form activity held by the result handler; it is posted after a successful
 * login.
 */
package com.sydarix.appitise.activities.login;

class FinishLoginRunnable implements Runnable {

	private LoginResultHandler parent;
	
	FinishLoginRunnable(LoginResultHandler parent) {
		this.parent = parent; }
	
	@Override
	public void run() {
		parent.activity.finish();
	}
}
