package com.sydarix.appitise.models.login;

/**
 * Anyone that wants to know when the LoginMgr is complete.
 * 
 * 
 */
public interface LoginMgrListener {

	/**
	 * Called when the login completes
	 * 
	 */
	public void onLoginStateChanged();
}
