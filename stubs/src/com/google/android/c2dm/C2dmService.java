package com.google.android.c2dm;

import java.util.UUID;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

/**
 * Stand-in for the C2DM push service (shut down; a push service is not rebuilt). It takes the
 * REGISTER request and answers the requesting app with a REGISTRATION broadcast carrying a new
 * registration id for its sender.
 */
public class C2dmService extends IntentService {

	public C2dmService() {
		super("c2dm");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PendingIntent app = intent.getParcelableExtra("app");
		String packageName = app != null ? app.getCreatorPackage() : getPackageName();
		String id = intent.getStringExtra("sender") + ":" + UUID.randomUUID();
		sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(packageName)
				.addCategory(packageName).putExtra("registration_id", id));
	}
}
