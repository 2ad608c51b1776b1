/*
 * Collects device check-in data in one JSON object holding location, push token, profile, session
 * times and an event list, and posts it to the app's export URL. Some updates only write the
 * object to a cache file, while others also send a check-in on a background thread, and a
 * successful send deletes the cache. On creation, a leftover cache is read, deleted and sent as
 * its own check-in before a fresh object starts. The single instance is created when the class
 * loads, and its constructor already needs AppManager for the cache path.
 */
package com.sydarix.appitise.utils.tracking;

import android.location.Location;
import android.util.Log;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.utils.server.ServerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTrackingManager {
    private static DeviceTrackingManager instance = new DeviceTrackingManager();

    public static DeviceTrackingManager getInstance() {
        return instance;
    }

    /**
     * Timestamps carry a numeric zone offset such as +0200.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    private JSONObject data;
    /**
     * This is the same array stored under "events" in data, so appending to it changes what data
     * serializes.
     */
    private JSONArray events;

    public DeviceTrackingManager() {
        File cacheFile = getCacheFile();
        if (cacheFile.exists()) {
            FileInputStream is = null;

            try {
                is = new FileInputStream(cacheFile);

                String content = DownloadableManager.readStream(is);

                // The cache is deleted before parsing, so a file that fails to parse is never read
                // again.
                deleteCache();

                data = new JSONObject(content);
                // sendCheckIn copies data.toString() into its request map right away, so replacing
                // data below does not change what is sent.
                sendCheckIn();
            } catch (FileNotFoundException e) {
                Log.w(this.getClass().getCanonicalName(), "failed reading cache", e);
            } catch (IOException e) {
                Log.w(this.getClass().getCanonicalName(), "failed reading cache", e);
            } catch (JSONException e) {
                Log.w(this.getClass().getCanonicalName(), "failed reading cache", e);
            }
        }

        // The object always starts fresh, even after a cache was read and sent.
        data = new JSONObject();
        events = new JSONArray();
        try {
            data.put("events", events);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceId() {
        return Installation.getId(AppManager.getInstance().getContext());
    }

    private void saveCache() {
        try {
            DownloadableManager.writeFile(getCacheFile(), data.toString());
        } catch (IOException e) {
            Log.w("failed to save data", e);
        }
    }

    /**
     * The request map is built on the calling thread, and only the server call runs on the new
     * thread.
     */
    private void sendCheckIn() {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("method", "brandedApp.deviceCheckin");
        map.put("appId", AppManager.getInstance().getAppId());
        map.put("deviceId", Installation.getId(AppManager.getInstance().getContext()));
        map.put("checkInInfo", data.toString());

        // need to send notification to server here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject submissionResult = ServerHelper.getInstance().getJson(AppManager.getInstance().getExportUrl(),
                                map);

                    // A reply with an "error" key counts as a failure and leaves the cache file in
                    // place.
                    if (submissionResult.has("error")) {
                        throw new IOException(submissionResult.optString("error"));
                    } else {
                        deleteCache();

                        // appInfo is optional; when it is an object, the app's dynamic content is
                        // refreshed from it before exitIfRequested runs.
                        if (submissionResult.has("appInfo") &&
                                submissionResult.optJSONObject("appInfo") != null) {
                            AppManager.getInstance().refreshDynamicContent(submissionResult.optJSONObject("appInfo"));
                        }

                        AppManager.getInstance().exitIfRequested();
                    }
                } catch (IOException e) {
                    Log.w("generic form", "failed sending request", e);
                } catch (Exception e) {
                    Log.w("generic form", "failed sending request", e);
                }
            }
        }).start();
    }

    private File getCacheFile() {
        String fileName = this.getClass().getCanonicalName();
        // String.hashCode depends only on the text, so the cache file name is the same on every
        // launch.
        int fnHashCode = fileName.hashCode();

        return AppManager.getInstance().getCacheFile(String.valueOf(fnHashCode) + ".cache");
    }

    public final void updateLocation(Location location) {
        try {
            if (location != null) {
                JSONObject loc = new JSONObject();
                // Coordinates are stored as strings, and a null location is recorded as "none".
                loc.put("lat", "" + location.getLatitude());
                loc.put("lng", "" + location.getLongitude());

                data.put("location", loc);
            } else {
                data.put("location", "none");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        saveCache();
    }

    public final void updatePushToken(String token) {
        try {
            data.put("pushToken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The push token is sent right away and never written to the cache;
        // markSessionBackgrounded and markInBackground work the same way.
        sendCheckIn();
    }

    public final void updateProfile(JSONObject profile) {
        try {
            data.put("profile", profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These changes are only cached and go out with the next check-in.
        saveCache();
    }

    public final void markSessionBackgrounded() {
        try {
            data.put("sessionBackgrounded", dateFormat.format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCheckIn();
    }

    public final void logEvent(String event) {
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("event", event);
            eventObj.put("time", dateFormat.format(new Date()));

            events.put(eventObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        saveCache();
    }

    public final void markSessionResumed() {
        try {
            data.put("sessionResumed", dateFormat.format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        saveCache();

        // Resuming both writes the cache and sends.
        sendCheckIn();
    }

    protected final void deleteCache() {
        getCacheFile().delete();
    }

    public final void markInBackground() throws JSONException {
        data.put("inBackground", "true");

        sendCheckIn();
    }
}
