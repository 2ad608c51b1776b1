/*
 * Calls the login form's submitForm when run; the form posts it to auto-submit cached credentials.
 */
package com.sydarix.appitise.activities.login;

class AutoSubmitRunnable implements Runnable {

	private LoginFormActivity activity;
	
	AutoSubmitRunnable(LoginFormActivity activity) {
		this.activity = activity; }
	
	@Override
	public void run() {
		activity.submitForm();
	}
}
