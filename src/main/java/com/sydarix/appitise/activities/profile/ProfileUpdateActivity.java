/*
 * Edits the user's profile through the shared generic form, using the profile itself as the value
 * source instead of a values file. loadCachedValues fills the form from the profile and decides
 * whether the account row shows, and bindTextField captures that row when it is built. Each
 * saveFormValues call copies the form back into the profile, toggles push registration and the
 * account row, and hands the disk write and tracking update to a one-thread scheduler. onDestroy
 * shuts that scheduler down.
 */
package com.sydarix.appitise.activities.profile;

import android.os.Bundle;
import android.view.View;

import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.activities.about.forms.GenericFormActivity.FieldValueWrapper;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.profile.UserProfile;
import com.sydarix.appitise.models.profile.UserType;
import com.sydarix.appitise.utils.tracking.DeviceTrackingManager;
import com.sydarix.appitise.utils.tracking.LocationPollingReceiver;
import com.elgin.appitise.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class ProfileUpdateActivity extends GenericFormActivity{

	private View accountRow;
	private boolean accountFieldVisible;

	/**
	 * Gives true only when the chosen member type matches a configured user type by exact name and
	 * that type shows a member number; an empty or unmatched type gives false, and the first
	 * matching name wins.
	 */
	private boolean hasAccountMemberType() {
		
		String memberType = (String) this.getFormValues().get("memberType");
		if( memberType == null || memberType.length() == 0){
			return false;
		}
		
		for( UserType userType : AppManager.getInstance().getProfileSettings().getUserTypes() ){
			if( userType.getName().equals(memberType) ){
				return userType.isShowMemberNumber();
			}
		}
		
		return false;
	}

	@Override
	protected final void saveFormValues(boolean isImmediate) {
		
		final UserProfile profile = AppManager.getInstance().getConfigManager().getProfile();

		//update Push setting if needed
		boolean newPushSetting = "YES".equals(this.getFormValues().get("pushNotify"));
		// The comparison reads the profile's value from before fromMap runs, so push registration
		// changes only when the form value actually differs.
		if( newPushSetting != profile.isPushNotify() ){
			AppManager.getInstance().registerPush( newPushSetting );
		}
		
		profile.fromMap(this.getFormValues());
		
		boolean needsAcc = hasAccountMemberType();
		// The view is touched only when the answer flips, for example when the member type
		// switches to one without member numbers.
		if( needsAcc != accountFieldVisible ){
			accountFieldVisible = needsAcc;
			accountRow.setVisibility(accountFieldVisible ? View.VISIBLE :View.GONE);
			this.getScrollContent().invalidate();
		}
		
		// Each call replaces the pending write, so edits made 3 s apart give one save 10 s after
		// the last edit; cancel(false) lets a write that has already started finish.
		if( pendingSave != null )
		{
			pendingSave.cancel(false);
			pendingSave = null;
		}

		pendingSave = scheduler.schedule(new Runnable(){

			@Override
			public void run() {
				//make sure this is saved to disk
				AppManager.getInstance().getConfigManager().save();

				DeviceTrackingManager.getInstance().updateProfile(profile.toJson());

				pendingSave = null;
			}}, 10, TimeUnit.SECONDS);
		
		//enable or disable tracking
		new LocationPollingReceiver();
		AppManager.getInstance().updateLocationTracking();
	}

	/**
	 * A single thread, so delayed writes run one at a time.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	ScheduledFuture pendingSave;


	@Override
	protected final GenericForm readFormFromIntent() {
		return AppManager.getInstance().getProfileSettings().getProfileForm();
	}

	@Override
	protected final void bindTextField(View row, FieldValueWrapper field) {
		
		super.bindTextField(row, field);
		
		// The account row is found by its label text and takes the visibility worked out in
		// loadCachedValues.
		if( field.getField().getLabel().equals("Account #") ){
			accountRow = row;
			accountRow.setVisibility(accountFieldVisible ? View.VISIBLE :View.GONE);
		}
	}
	
	@Override
	protected final File getValuesFile() {
		//we don't want to write to any file
		return null;
	}
	
	@Override
	protected final void loadCachedValues() throws IOException,
			JSONException {
		super.loadCachedValues();
		// Profile values are put over whatever the superclass loaded, so the profile wins on any
		// shared key.
		this.getFormValues().putAll(AppManager.getInstance().getConfigManager().getProfile().toMap());
		// bindTextField reads this flag, so it is computed here from the merged values.
		accountFieldVisible = hasAccountMemberType();
	}
	
	@Override
    protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		//cover up the submit button
        findViewById(R.id.button_area).setVisibility(View.GONE);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending delayed write still runs; the thread ends after it.
		scheduler.shutdown();
	}
}
