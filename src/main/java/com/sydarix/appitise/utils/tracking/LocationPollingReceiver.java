/*
 * Schedules repeating GPS location polls and decides whether each returned fix is reported to
 * DeviceTrackingManager. The broadcast carries an inner intent aimed back at this receiver, so
 * fixes arrive in onReceive with the clubhouse location and package name. A fix is reported when
 * 30 minutes have passed since the last report, or when its distance band from the clubhouse
 * changes. That state is kept in per-package SharedPreferences.
 */
package com.sydarix.appitise.utils.tracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import com.sydarix.appitise.models.AppManager;

import java.io.IOException;

import org.json.JSONException;

public class LocationPollingReceiver extends BroadcastReceiver {

    private PendingIntent pendingIntent = null;

    private AlarmManager alarmManager = null;

    private SharedPreferences prefs;

    private Location lastLocation = null;

    /**
     * Maps miles to the band's inclusive upper bound; for example 0.3 gives 0, 5.0 gives 5, 3.2
     * gives 5, and 250 gives 99999.
     */
    private static int bucketDistance(float dist) {
        return (dist <= 0.5 ? 0 :
                (dist <= 1 ? 1 :
                        (dist <= 5 ? 5 :
                                (dist <= 10 ? 10 :
                                        (dist <= 15 ? 15 :
                                                (dist <= 20 ? 20 :
                                                        (dist <= 30 ? 30 :
                                                                (dist <= 40 ? 40 :
                                                                        (dist <= 50 ? 50 :
                                                                                (dist <= 75 ? 75 :
                                                                                        (dist <= 100 ? 100 :
                                                                                                (dist <= 200 ? 200 :
                                                                                                        99999))))))))))));
    }

    private void createPendingIntent(Context context, Location clubhouse, String packageName) {
        alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        Intent i = new Intent(
                "com.sydarix.appitise.pollingLocationAction");
        Intent fixIntent = new Intent(context, LocationPollingReceiver.class);
        fixIntent.putExtra("clubhouseLocation", clubhouse);
        fixIntent.putExtra("packageName", packageName);

        i.putExtra("com.commonsware.cwac.locpoll.EXTRA_INTENT", fixIntent);
        i.putExtra("com.commonsware.cwac.locpoll.EXTRA_PROVIDER", "gps");

        // Start and stop build equal PendingIntents, with request code 0 and the same action and
        // extras ignored, so stop's cancel reaches the alarm that start set.
        pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
    }

    public final void startPolling(Context context, Location clubhouse, String packageName) {

        createPendingIntent(context, clubhouse, packageName);

        alarmManager.cancel(pendingIntent);

        //adjust this time to change the frequency of the updates
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                1000L * 60 * 5, pendingIntent);
    }

    public final void stopPolling(Context context, Location clubhouse, String packageName) {
        prefs = context.getSharedPreferences("com.sydarix.appitise.appPrefName." + packageName + ".locationTracking", Context.MODE_PRIVATE);
        // lastSent is reset to 0 so that the first fix after the next start is sent at once.
        prefs.edit().putLong("lastSent", 0).commit();

        createPendingIntent(context, clubhouse, packageName);

        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();

        String packageName = b.getString("packageName");
        lastLocation = (Location) b.get("com.commonsware.cwac.locpoll.EXTRA_LOCATION");
        prefs = context.getSharedPreferences("com.sydarix.appitise.appPrefName." + packageName + ".locationTracking", Context.MODE_PRIVATE);

        boolean shouldSend = false;

        if (lastLocation != null) {
            Location clubhouse = (Location) intent.getExtras().get("clubhouseLocation");
            if (System.currentTimeMillis() > prefs.getLong("lastSent", 0) + 1000L * 60 * 30) {
                shouldSend = true;
            } else {
                // distanceTo returns meters, and multiplying by 0.000621371 gives miles (8047 m is
                // about 5.0). The default 9999 falls in band 99999, so the first check sends
                // unless the fix is also beyond 200 miles. For example, 4.2 then 5.3 crosses from
                // band 5 to band 10 and sends, while 6 then 9 stays in band 10.
                float lastDist = prefs.getFloat("lastDistance", 9999);
                float currentDist = clubhouse.distanceTo(lastLocation) * 0.000621371f;
                // lastDistance is only written inside the 30-minute window.
                prefs.edit().putFloat("lastDistance", currentDist).commit();

                if (bucketDistance(lastDist) != bucketDistance(currentDist)) {
                    shouldSend = true;
                }
            }
        }

        if (shouldSend) {
            try {
                // AppManager is set up before DeviceTrackingManager is first touched, because that
                // class needs AppManager for its cache path.
                AppManager.getOrCreate(context, true);
                DeviceTrackingManager.getInstance().updateLocation(lastLocation);
                DeviceTrackingManager.getInstance().markInBackground();

                // lastSent is recorded only when both calls return without an exception.
                prefs.edit().putLong("lastSent", System.currentTimeMillis()).commit();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
