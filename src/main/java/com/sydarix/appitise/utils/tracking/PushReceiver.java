package com.sydarix.appitise.utils.tracking;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sydarix.appitise.HelloAndroidActivity;
import com.sydarix.appitise.models.AppManager;

/**
 * Receives the push service's REGISTRATION (the token goes to check-in) and RECEIVE broadcasts:
 * a message with a buildDate refreshes the content, any other opens the app with its extras.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			if (intent.getStringExtra("registration_id") != null && AppManager.getInstance() != null) {
				DeviceTrackingManager.getInstance().updatePushToken(intent.getStringExtra("registration_id"));
			}
			return;
		}
		try {
			// String extras that hold JSON (the "extra" object, a file list) are taken as JSON.
			final JSONObject message = new JSONObject();
			Bundle extras = intent.getExtras();
			for (Iterator<String> it = extras.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				String value = String.valueOf(extras.get(key));
				message.put(key, value.startsWith("{") || value.startsWith("[") ? new JSONTokener(value).nextValue() : value);
			}
			if (message.has("buildDate")) {
				if (AppManager.getInstance() != null) {
					new Thread(new Runnable() {
						public void run() {
							AppManager.getInstance().refreshDynamicContent(message);
						}
					}).start();
				}
			} else if (message.has("extra")) {
				context.startActivity(new Intent(context, HelloAndroidActivity.class)
						.putExtra("push", message.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (JSONException e) {
			Log.e("push", "bad push message", e);
		}
	}
}
