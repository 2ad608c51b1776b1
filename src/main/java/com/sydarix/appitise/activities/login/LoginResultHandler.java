/*
 * Handles the result of LoginMgr.login for the form. On success it saves the username and password
 * to the config manager when "remember" was set. It then schedules the redirect at 1000 ms and,
 * unless the form is in place, the finish at 1500 ms. Finally it dismisses the dialog and toasts
 * the success message. On failure it dismisses the dialog and toasts the failure message.
 */
package com.sydarix.appitise.activities.login;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.login.LoginMgr.OnLoginResult;
import com.elgin.appitise.R;

class LoginResultHandler implements OnLoginResult {
	
	/**
	 * Package-visible so PostLoginRedirect and FinishLoginRunnable can reach the form activity.
	 */
	final LoginFormActivity activity;
	private boolean remember;
	private String password;
	private String username;
	private ProgressDialog progressDialog;
	
	LoginResultHandler(LoginFormActivity activity, boolean remember, String password, String username, ProgressDialog progressDialog) {
		this.activity = activity;
		this.remember = remember;
		this.password = password;
		this.username = username;
		this.progressDialog = progressDialog;
	}
	
	@Override
	public final void onSuccess() {
		final String responseMsg = activity.readFormFromIntent().getWaitSuccessMessage();
    	if (remember) {
    		AppManager.getInstance().getConfigManager().setGlobalPassword(password);
    		AppManager.getInstance().getConfigManager().setGlobalUsername(username);
    		AppManager.getInstance().getConfigManager().save(); }
    	activity.findViewById(R.id.form_scroll_area).postDelayed(new PostLoginRedirect(this), 1000);
    	
    	// finish temp activity
    	if (!activity.getIntent().getExtras().getBoolean("inPlace")) {
    		// Both runnables go on the same view's queue; the finish at 1500 ms runs after the
    		// redirect at 1000 ms, so the redirect starts from a live activity.
    		activity.findViewById(R.id.form_scroll_area).postDelayed(new FinishLoginRunnable(this), 1500); }
    	
		progressDialog.dismiss();
    	
    	Toast.makeText(activity, responseMsg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public final void onFailure() {
		progressDialog.dismiss();
		final String responseMsg = activity.readFormFromIntent().getWaitFailedMessage();
		Toast.makeText(activity, responseMsg, Toast.LENGTH_LONG).show();
	}
}
