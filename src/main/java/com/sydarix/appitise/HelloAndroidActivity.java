package com.sydarix.appitise;

import java.io.FileNotFoundException;

import org.json.JSONException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elgin.appitise.R;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.login.LoginMgr;

/**
 * The launcher: loads the club definition, shows the kill screen while the app is killed, waits
 * for the notification answer, then opens the tab screen.
 */
public class HelloAndroidActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		final AppManager manager;
		try {
			// A fresh start always builds a full instance, including over one that the location
			// receiver built in minimal mode, and picks up downloaded content.
			AppManager.requestReload();
			manager = AppManager.getOrCreate(this);
		} catch (FileNotFoundException e) {
			Log.e("launcher", "failed loading the club definition", e);
			finish();
			return;
		} catch (JSONException e) {
			Log.e("launcher", "failed loading the club definition", e);
			finish();
			return;
		}
		try {
			// A push message that opened the app is handled by the tab screen.
			if (getIntent().getStringExtra("push") != null) {
				manager.setExtraData(new org.json.JSONObject(getIntent().getStringExtra("push")));
			}
		} catch (JSONException e) {
			Log.e("launcher", "bad push message", e);
		}
		if (manager.getConfigManager().getKillSwitch()) {
			manager.showKillScreenNow();
			finish();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					manager.awaitPushRegistration();
				} catch (InterruptedException e) {
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (!LoginMgr.getInstance().launchLogin(HelloAndroidActivity.this)) {
							startActivity(new Intent(HelloAndroidActivity.this, manager.getActivityClass()));
						}
						finish();
					}
				});
			}
		}).start();
	}
}
