/*
 * Login screen built on the generic form. Its form comes from the app's login page.
 * loadCachedValues fills "un" and "pw" from stored credentials; when both exist it flags an
 * auto-login, forces "remember" to YES and posts a submit 10 ms later. buildForm then makes the
 * visible fields unfocusable. submitForm shows a progress dialog and passes the credentials to
 * LoginMgr. A LoginResultHandler receives the outcome. Closing the form resets the login page's
 * last tab id to -1.
 */
package com.sydarix.appitise.activities.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.activities.about.forms.GenericFormActivity.FieldValueWrapper;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.login.LoginMgr;
import com.sydarix.appitise.utils.Eula;
import com.elgin.appitise.R;

import java.util.HashMap;
import java.util.List;

public class LoginFormActivity extends GenericFormActivity {
	
	/**
	 * Read by buildForm to make the visible fields unfocusable while the automatic submit is
	 * pending.
	 */
	private boolean autoLoginPending = false;
	
	@Override
	protected final void buildForm() {
		super.buildForm();
		
		if (autoLoginPending) {
			List<FieldValueWrapper> wrappers = getVisibleWrappers();
			for (FieldValueWrapper wrapper : wrappers) {
				if (wrapper.getView() != null) {
					wrapper.getView().setFocusable(false); }
			}
		}
	}
	
	@Override
	protected final void closeForm() {
		// A last tab id of -1 makes PostLoginRedirect start the app's activity class after a later
		// login, instead of switching tabs.
		AppManager.getInstance().getLoginPage().setLastTabId(-1);
		finish();
	}
	
	@Override
	protected final GenericForm readFormFromIntent() {
		return AppManager.getInstance().getLoginPage().getLoginForm();
	}
	
	@Override
	protected final void submitForm() {
		Log.w("LoginDebuggin", "sending request");
		// the progress dialog is shown on the top-level parent activity
    	Activity activity = this;
        // Walks up the parent chain to the outermost activity, so the dialog attaches to the root
        // of a nested tab group.
        while (activity.getParent() != null) {
        	activity = activity.getParent(); }
		final ProgressDialog progressDialog = ProgressDialog.show(activity, "", 
                getForm().getWaitMessage(), true);
        // remember is true only when the value equals "YES", ignoring case; a missing value gives
        // false.
        final boolean remember = getFormValues().get("remember") != null &&
        		((String) getFormValues().get("remember")).equalsIgnoreCase("YES");
        // Both "un" and "pw" must be present in the form values, or toString throws
        // NullPointerException.
        final String username = getFormValues().get("un").toString();
        final String password = getFormValues().get("pw").toString();
        getValuesFile().delete();
    	LoginMgr.getInstance().login(username, password, 
    			new LoginResultHandler(this, remember, password, username, progressDialog));
	}

	@Override
	protected final void loadCachedValues() {
		// Starts from an empty map, so values from any earlier load are dropped.
		setFormValues(new HashMap<String, Object>());
		boolean autoLogin = true;
		
		if (AppManager.getInstance().getLoginPage().getAndroidUsername() != null) {
			getFormValues().put("un", AppManager.getInstance().getLoginPage().getAndroidUsername()); }
		else {
			autoLogin = false; }
		
		if (AppManager.getInstance().getLoginPage().getAndroidPassword() != null) {
			getFormValues().put("pw", AppManager.getInstance().getLoginPage().getAndroidPassword()); }
		else {
			autoLogin = false; }
		
		if (autoLogin) {
			autoLoginPending = true;
			// Forcing "YES" means a successful auto-login saves the credentials again through
			// LoginResultHandler.
			getFormValues().put("remember", "YES");
			// Posting to the scroll view's queue defers the submit until after the current setup
			// work finishes.
			getScrollView().postDelayed(new AutoSubmitRunnable(this), 10); }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Eula.checkAccepted(this);
        
        // The "inPlace" extra must be present. INVISIBLE hides the cancel button but keeps its
        // layout space.
        if (getIntent().getExtras().getBoolean("inPlace")) {
        	findViewById(R.id.form_cancel_button).setVisibility(View.INVISIBLE); }
    }
}
