package com.commonsware.cwac.locpoll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the location poller library's receiver: on each alarm it takes the last fix of the
 * requested provider from LocationManager and broadcasts the caller's intent with it.
 */
public class LocationPoller extends BroadcastReceiver {

	public static final String EXTRA_INTENT = "com.commonsware.cwac.locpoll.EXTRA_INTENT";
	public static final String EXTRA_PROVIDER = "com.commonsware.cwac.locpoll.EXTRA_PROVIDER";
	public static final String EXTRA_LOCATION = "com.commonsware.cwac.locpoll.EXTRA_LOCATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent reply = (Intent) intent.getParcelableExtra(EXTRA_INTENT);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(intent.getStringExtra(EXTRA_PROVIDER));
		if (reply != null && fix != null) {
			context.sendBroadcast(new Intent(reply).putExtra(EXTRA_LOCATION, fix));
		}
	}
}
