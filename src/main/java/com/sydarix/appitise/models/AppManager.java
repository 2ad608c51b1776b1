/*
 * Holds the app's process-wide configuration and runtime state. It is built once from a club
 * definition JSON asset and shared through a static instance. getOrCreate sets up the download
 * managers and cookies on every call, but builds a new instance only on the first call or after
 * requestReload. A build runs loadConfig to parse tabs, courses, feeds, contact, calendar,
 * tracking ids and URLs, then attaches the persisted ConfigMgr, handles the push-consent prompt
 * and updates location polling. onSessionStart and onSessionEnd drive analytics sessions, startup
 * listeners, a background kill-switch poll and the deferred reload or exit, while static helpers
 * decode downsampled bitmaps and build dial URIs and the API URL.
 */
package com.sydarix.appitise.models;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sydarix.appitise.KillScreenActivity;
import com.sydarix.appitise.activities.SplitNavControllerActivity;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.biz.BizListManager;
import com.sydarix.appitise.models.contact.BrandedContact;
import com.sydarix.appitise.models.course.GolfCourse;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.models.downloads.LiveDownloadableManager;
import com.sydarix.appitise.models.login.LoginPage;
import com.sydarix.appitise.models.map.Span;
import com.sydarix.appitise.models.menu.ClubMenu;
import com.sydarix.appitise.models.news.NewsFeed;
import com.sydarix.appitise.models.news.cal.CalendarFeed;
import com.sydarix.appitise.models.news.cal.ServerCalendarFeed;
import com.sydarix.appitise.models.profile.ProfileSettings;
import com.sydarix.appitise.utils.MapUtils;
import com.sydarix.appitise.utils.server.ServerHelper;
import com.sydarix.appitise.utils.tracking.DeviceTrackingManager;
import com.sydarix.appitise.utils.tracking.Installation;
import com.sydarix.appitise.utils.tracking.LocationPollingReceiver;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class AppManager {
    /**
     * Static, so a reload request outlives the instance that saw it. getOrCreate clears it when it
     * rebuilds, and onSessionStart rebuilds while it is set. onSessionEnd turns it into an exit
     * request, and refreshDynamicContent skips downloads while it is set.
     */
    private static boolean reloadPending;
    private SplitNav splitNav;
    ConfigMgr configManager;
    /**
     * Set by getOrCreate before loadConfig runs. When true, loadConfig skips tabs, courses, feeds,
     * calendar, tint and icon, and getOrCreate skips the club menu, login page, push prompt and
     * location tracking.
     */
    private boolean minimalMode;
    /**
     * Filled lazily by getScreenSize and then cached for the life of this instance.
     */
    private Point screenSize;
    private List startupListeners;
    private List courses;
    /**
     * Index into courses. loadConfig resets it to 0, and setCourseIndex changes it without any
     * range check.
     */
    private int courseIndex;
    private DownloadableAsset clubDefinitionFile;
    private String packageName;
    private String versionName;
    private Context context;
    private JSONObject clubData;
    private JSONObject extraData;
    private boolean pushRegistering;
    private boolean inBackground;
    private ClubMenu clubMenu;
    private BrandedContact brandedContact;
    private BizListManager bizListManager;
    private LoginPage loginPage;
    private boolean allowNewsFilter;
    private boolean allowCalendarFilter;
    private boolean singleNewsGroups;
    private String baseHostUrl;
    private boolean loginPresented;
    private Drawable clubIcon;
    private String newsTitle;
    private String calendarTitle;

    private CalendarFeed calendarFeed;
    private String appId;
    private String shortUrl;
    private ProfileSettings profileSettings;

    /**
     * Only raises the flag. The rebuild happens on the next getOrCreate, such as the one
     * onSessionStart makes, and a session end while the flag is set requests a process exit.
     */
    public static void requestReload() {
        reloadPending = true;
    }

    /**
     * Needs context, minimalMode and assets already set, which getOrCreate does before calling it.
     * Optional keys are read with opt methods, so missing ones become empty strings, zero or null
     * rather than errors.
     */
    private void loadConfig() throws JSONException {
        appTabs.clear();
        homeTabs.clear();
        // Kept as a field so that getOrCreate can later ask whether this asset was missing.
        clubDefinitionFile = new DownloadableAsset("clubDef.json");

        try {
            packageName = context.getPackageName();
            // A lookup failure is only logged and leaves versionName null, which is then passed on
            // to ensureVersionFile.
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppManager", "failed to get package info", e);
        }

        DownloadableManager.getInstance().ensureVersionFile(versionName);
        clubData = DownloadableManager.getInstance().loadAssetJson(clubDefinitionFile);

        splitNav = SplitNav.fromJson(clubData.optJSONObject("newNav"));

        // Reset first, so a config without killSwitchUrl leaves startKillSwitchCheck disabled. An
        // exportUrl ending in "?x=1" with androidVersionCode 42 becomes
        // "...?x=1&appVersionCode=42". A missing version code appends an empty value.
        killSwitchUrl = null;
        if (clubData.has("killSwitchUrl")) {
            killSwitchUrl = (String) ((JSONObject) clubData.get("killSwitchUrl")).get("exportUrl");
            killSwitchUrl += "&appVersionCode=" + clubData.optString("androidVersionCode");
        }

        courseIndex = 0;

        fullClubName = clubData.optString("fullClubName");
        shortUrl = clubData.optString("shortUrl");

        baseHostUrl = clubData.optString("baseHostUrl");

        DownloadableAsset contactAsset = DownloadableAsset.fromJson(clubData.optJSONObject("contactInfoFile"));
        brandedContact = BrandedContact.fromJson(DownloadableManager.getInstance().loadAssetJson(contactAsset));

        if (!minimalMode) {
            JSONArray tabOrder = clubData.optJSONArray("newAppTabOrder");
            JSONArray homeTabOrder = clubData.optJSONArray("homeTabOrder");
            JSONArray tabDefinitions = clubData.optJSONArray("tabs");

            // Keys take the form "tab" plus the tab id, the same form that fillTabs rewrites order
            // entries into and that getTabByKey reads.
            Map tabsById = new HashMap();
            for (int i = 0; i < tabDefinitions.length(); i++) {
                ToolbarTab tab = ToolbarTab.fromJson(tabDefinitions.optJSONObject(i));
                // A type-2 tab with no page gets an AboutPage pointing at teeTimeUrl. When that
                // URL is blank or missing, the tab is dropped, so fillTabs skips any order entry
                // naming it.
                if (tab.getTabType() == 2 && tab.getPage() == null) {
                    tab.setPage(new AboutPage());
                    String teeTimeUrl = clubData.optString("teeTimeUrl");
                    if (teeTimeUrl != null && teeTimeUrl.trim().length() > 0) {
                        tab.getPage().setWebsiteUrl(teeTimeUrl);
                    } else {
                        tab = null;
                    }

                }
                if (tab != null) {
                    tabsById.put("tab" + tab.getId(), tab);
                }

            }

            // Both lists draw on the same map, so one tab object can appear both in the app tabs
            // and on the home screen.
            fillTabs(tabOrder, tabsById, appTabs, "tab");
            fillTabs(homeTabOrder, tabsById, homeTabs, "home");

            // Replaced only in full mode; in minimal mode tabsByKey stays the empty map from its
            // initializer.
            tabsByKey = tabsById;
        }

        appId = clubData.optString("appId");
        profileSettings = ProfileSettings.parse(clubData.optJSONObject("userProfileSettings"));
        // These flags are stored as integers: any nonzero value turns a flag on, and a missing key
        // leaves it off.
        allowNewsFilter = clubData.optInt("allowNewsFilter", 0) != 0;
        allowCalendarFilter = clubData.optInt("allowCalendarFilter", 0) != 0;

        singleNewsGroups = clubData.optInt("singleNewsGroups", 0) != 0;

        // Only the host of the configured exportUrl survives; see buildApiUrl.
        exportUrl = buildApiUrl(clubData.optString("exportUrl"));
        // Hands the secret built in the constructor to the shared ServerHelper before any signed
        // request, such as the kill-switch check, can run.
        ServerHelper.getInstance().setApiSecret(keyTwo);
        // The JSON holds seconds, converted here to milliseconds. A missing value gives the epoch,
        // so any later pushed buildDate counts as newer in refreshDynamicContent.
        buildDate = new Date(clubData.optLong("buildDate", 0) * 1000);

        fullClubName = clubData.optString("fullClubName");
        brandedContact.setAppName(fullClubName);

        if (!minimalMode) {

            JSONArray courseListings = clubData.optJSONArray("courses");
            // courses stays null when the key is missing, so getCourses can return null and
            // getSelectedCourse then has no list to index.
            if (courseListings != null) {
                courses = new ArrayList();
                for (int i = 0; i < courseListings.length(); i++) {
                    JSONObject courseListing = courseListings.optJSONObject(i);
                    DownloadableAsset courseAsset = DownloadableAsset.fromJson(courseListing);

                    courses.add(GolfCourse.fromJson(DownloadableManager.getInstance().loadAssetJson(courseAsset)));
                }
            }

            if (clubData.optJSONObject("courseListing") != null) {
                DownloadableAsset courseListing = DownloadableAsset.fromJson(clubData.getJSONObject("courseListing"));

                bizListManager = BizListManager.fromJson(DownloadableManager.getInstance().loadAssetJson(courseListing));
                bizListManager.setLocation(MapUtils.parsePoint(clubData.optJSONObject("managedMapCenter")));
                // The map center and span come from the club data; a missing span falls back to a
                // fixed default, scaled by COORDINATE_SCALE, on both axes.
                bizListManager.setSpan(Span.parseOrDefault(clubData.optJSONObject("span"), 90 * MapUtils.COORDINATE_SCALE, 90 * MapUtils.COORDINATE_SCALE));
            }

            flurryId = clubData.optString("androidFlurryId");
            // An empty id becomes null because logEvent, onSessionStart and onSessionEnd gate
            // every Flurry call on flurryId being non-null.
            if (flurryId != null && flurryId.length() == 0) {
                flurryId = null;
            }

            loadNewsFeeds(clubData.optJSONArray("feeds"));

            JSONObject calCfg = clubData.optJSONObject("calendarDefinition");
            if (calCfg != null) {
                // The new feed is also registered as the process-wide default through
                // CalendarFeed.setDefault.
                calendarFeed = new ServerCalendarFeed(DownloadableAsset.fromJson(calCfg));
                if (calendarFeed != null) {
                    CalendarFeed.setDefault(calendarFeed);
                }
            }

            newsTitle = clubData.optString("newsTitle");
            calendarTitle = clubData.optString("calendarTitle");

            // Stored after subtracting a fixed offset, and getTint returns the adjusted value; a
            // missing tint gives 0 minus that offset.
            tint = clubData.optInt("tint") - 0x01000000;

            DownloadableAsset iconAsset = DownloadableAsset.fromJson(clubData.optJSONObject("icon-noBG.png"));
            if (iconAsset != null) {
                // The icon is decoded downsampled to fit a 50dp square, converted to pixels with
                // dpToPx at the current display density.
                clubIcon = loadDrawable(iconAsset, dpToPx(50), dpToPx(50));
            }
        }

        // Read in both modes because updateLocationTracking passes it to the polling receiver
        // whether it starts or stops polling.
        clubhouseLocation = MapUtils.toLocation(MapUtils.parsePoint(clubData.optJSONObject("clubhouse")));
    }

    /**
     * Built in loadConfig; when null, startKillSwitchCheck does nothing.
     */
    String killSwitchUrl;
    /**
     * True while the kill screen is shown. showKillScreen sets it and dismissKillScreen clears it,
     * and the background check compares against it so that it acts only on a change of state.
     */
    boolean killSwitchActive;

    /**
     * Each call starts a new thread that fetches the signed kill-switch JSON. A response with an
     * "error" key becomes an IOException and, like any other failure, is only logged. If the
     * server says KILL while inactive, the flag and message are persisted and the screen is shown
     * with false, so that showing it does not start yet another check. Any other answer while
     * active persists the flag off and dismisses the screen.
     */
    private void startKillSwitchCheck() {
        if (killSwitchUrl != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject kill = ServerHelper.getInstance().getSignedJson(killSwitchUrl);
                        if (kill.has("error")) {
                            throw new IOException(kill.optString("error"));
                        }
                        boolean killOn = "KILL".equals(kill.optString("killSwitch"));
                        if (killOn && !killSwitchActive) {
                            AppManager.getInstance().getConfigManager().setKillSwitch(true);
                            AppManager.getInstance().getConfigManager().setKillSwitchMsg(kill.optString("killMsg"));
                            AppManager.getInstance().getConfigManager().save();
                            showKillScreen(false);
                        } else if (!killOn && killSwitchActive) {
                            AppManager.getInstance().getConfigManager().setKillSwitch(false);
                            AppManager.getInstance().getConfigManager().save();
                            dismissKillScreen();
                        }

                    } catch (IOException e) {
                        Log.w("generic form", "failed sending request", e);
                    } catch (Exception e) {
                        Log.w("generic form", "failed sending request", e);
                    }
                }
            }
            ).start();
        }
    }


    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size.
     * For a 2000x1500 image and 100x100 requested, the halves are 1000x750, and the loop doubles
     * through 2 and 4 to 8. It stops there because 750/8 = 93 is not above 100, so the image
     * decodes at about 250x187. An image already within bounds gets 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Forces a garbage collection to free memory before the bitmap is allocated, and returns null
     * when decodeBitmap could not produce one.
     */
    private Drawable decodeDrawable(InputStream in, int reqWidth, int reqHeight) {
        System.gc();
        Bitmap b1 = decodeBitmap(in, reqWidth, reqHeight);
        return b1 != null ? new BitmapDrawable(context.getResources(), b1) : null;
    }

    /**
     * The shared instance: null before the first successful getOrCreate, and set back to null when
     * a build fails.
     */
    private static AppManager instance = null;

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * The steps before the branch run on every call, re-initializing the download managers and
     * cookie sync each time. An instance is built only when none exists or a reload was requested;
     * otherwise the existing one just takes the caller's context.
     */
    public static AppManager getOrCreate(Context context, boolean minimal)
            throws FileNotFoundException, JSONException {
        DownloadableManager.getInstance().initialize(context);
        LiveDownloadableManager.getDefaultResourceDir().initialize(context);
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();
        if (instance == null || reloadPending) {
            // Cleared only when a new instance is built, so a rebuild starts without the previous
            // session's cookies.
            CookieManager.getInstance().removeSessionCookie();
            reloadPending = false;
            instance = new AppManager();
            instance.minimalMode = minimal;
            instance.startupListeners = new ArrayList();
            instance.context = context;
            instance.assets = context.getAssets();
            try {
                instance.loadConfig();
            } catch (Exception e) {
                // no half-built instance is left for the next call to return
                instance = null;
                throw e;
            }
            // Created after loadConfig because it needs the package name read there.
            instance.configManager = new ConfigMgr(context, instance.packageName);

            // When the club definition asset is reported missing, the build date from the loaded
            // config is persisted. configTimestamp then takes whatever build date the config
            // manager holds.
            if (instance.clubDefinitionFile.isMissing()) {
                instance.configManager.setBuildDate(instance.buildDate);
                instance.configManager.save();
            }
            instance.configTimestamp = instance.configManager.getBuildDate();

            if (!minimal) {

                if (instance.clubData.has("clubMenu")) {
                    try {
                        instance.clubMenu = ClubMenu.loadCached(instance.clubData.optJSONObject("clubMenu"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (instance.clubData.has("loginPage")) {
                    try {
                        instance.loginPage = LoginPage.fromJson(DownloadableManager.getInstance().loadAssetJson(DownloadableAsset.fromJson(instance.clubData.optJSONObject("loginPage"))));
                    } catch (Exception e) {
                        // as with loadConfig, no instance without its login page is left
                        instance = null;
                        throw e;
                    }
                }

                // Each path through this block counts startupLatch down once, except the dialog,
                // which counts down only when a button is pressed, so awaitPushRegistration waits
                // for the user's answer. The user is asked only when androidPush is "1", the
                // platform is FROYO or newer and the stored answer is empty. With profile settings
                // present, YES is stored without asking. The latch is counted down only on this
                // non-minimal path.
                if ("1".equals(instance.clubData.optString("androidPush"))) {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                        if (instance.configManager.getWantsPush().equals("")) {
                            if (instance.profileSettings == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(instance.context);
                                builder.setMessage(instance.fullClubName + " would like to periodically send you notifications. Would you like these messages?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                instance.configManager.setWantsPush("YES");
                                                instance.configManager.save();
                                                dialog.dismiss();
                                                instance.startupLatch.countDown();
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                instance.configManager.setWantsPush("NO");
                                                instance.configManager.save();
                                                dialog.dismiss();
                                                instance.startupLatch.countDown();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                instance.configManager.setWantsPush("YES");
                                instance.configManager.save();
                                instance.startupLatch.countDown();
                            }
                        } else {
                            instance.startupLatch.countDown();
                        }
                    } else {
                        instance.startupLatch.countDown();
                    }
                } else {
                    instance.startupLatch.countDown();
                }

                // Runs last because it reads configManager and profileSettings, both set above.
                instance.updateLocationTracking();
            }
        } else {
            // An existing instance keeps its config and only takes the newer context, which
            // getScreenSize, dpToPx and the push and kill-screen intents use.
            instance.context = context;
        }
        return instance;
    }

    public static AppManager getOrCreate(Context context) throws FileNotFoundException, JSONException {
        return getOrCreate(context, false);
    }

    /**
     * Keeps digits, turns each x or X into a comma and drops every other character. For example,
     * "12-34 x5" becomes "tel:1234,5", and an empty number gives just "tel:".
     */
    public static String toTelUri(String number) {
        StringBuilder numberUri = new StringBuilder("tel:");
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c)) {
                numberUri.append(c);
            } else if (c == 'x' || c == 'X') {
                numberUri.append(',');
            }
        }
        return numberUri.toString();
    }

    /**
     * Replaces the list on each load and skips entries for which NewsFeed.create returns null; the
     * array must not be null.
     */
    private void loadNewsFeeds(JSONArray array) {
        newsFeeds = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            NewsFeed newsFeed = NewsFeed.create(array.optJSONObject(i));
            if (newsFeed != null) {
                newsFeeds.add(newsFeed);
            }
        }
    }

    /**
     * Each order entry has its prefix replaced with "tab" to form a key into tabsById, so with
     * prefix "home" the entry "home7" becomes "tab7". Every occurrence of the prefix is replaced,
     * not only a leading one. Unknown keys are skipped, and target receives tabs in the order of
     * tabOrder.
     */
    private static void fillTabs(JSONArray tabOrder, Map tabsById, List target, String idPrefix)
            throws JSONException {
        for (int i = 0; i < tabOrder.length(); i++) {
            ToolbarTab tab = ((ToolbarTab) tabsById.get(tabOrder.getString(i).replace(idPrefix, "tab")));
            if (tab != null) {
                target.add(tab);
            }
        }
    }


    /**
     * Static counterpart of loadDrawable that returns a raw Bitmap, or null when opening or
     * decoding fails. If the asset could not be opened the stream stays null, and the error from
     * closing it is swallowed.
     */
    public static Bitmap loadBitmap(DownloadableAsset imageFile, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = DownloadableManager.getInstance().openAsset(imageFile);
            bitmap = decodeBitmap(inputStream, maxWidth, maxHeight);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            System.gc();
            try {
                inputStream.close();
            } catch (Exception e) {
                //pass
            }
        }
        return bitmap;
    }

    /**
     * Makes two passes over one stream: first reading bounds only, then decoding at the computed
     * sample size. The stream must rewind to its start on reset. A reset failure or an
     * OutOfMemoryError yields null rather than an exception.
     */
    private static Bitmap decodeBitmap(InputStream inputStream, int maxWidth, int maxHeight) {

        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight);
            inputStream.reset();
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Keeps only the host of the given URL, always with https and the path /services/rest_json,
     * whatever the input's scheme, path or query were. Malformed or empty input leaves the
     * built-in default.
     */
    private static String buildApiUrl(String url) {
        String rval = "https://cms.example/services/rest_json";
        try {
            rval = "https://" + new URL(url).getHost() + "/services/rest_json";
        } catch (MalformedURLException e) {
        }
        return rval;
    }

    public final JSONObject getExtraData() {
        return extraData;
    }

    public final String getInstallationId() {
        return Installation.getId(this.context);
    }

    /**
     * Blocks the calling thread until the push-consent step in getOrCreate releases startupLatch,
     * so it must not run on the thread that shows the consent dialog. Registers only when the
     * stored answer is YES.
     */
    public final void awaitPushRegistration() throws InterruptedException {
        startupLatch.await();
        if (configManager.getWantsPush().equals("YES")) {
            registerPush(true);
        }
    }

    public final LoginPage getLoginPage() {
        return loginPage;
    }

    public final int getTint() {
        return tint;
    }

    public final boolean isLoginPresented() {
        return loginPresented;
    }

    public final void markLoginPresented() {
        loginPresented = true;
    }

    public final boolean isPushRegistering() {
        return pushRegistering;
    }

    public final List getHomeTabs() {
        return homeTabs;
    }

    public final ClubMenu getClubMenu() {
        return clubMenu;
    }

    public final boolean isAllowNewsFilter() {
        return allowNewsFilter;
    }

    public final boolean isSingleNewsGroups() {
        return singleNewsGroups;
    }

    public final String getBaseHostUrl() {
        return baseHostUrl;
    }

    public final SplitNav getSplitNav() {
        return splitNav;
    }

    /**
     * Chooses the split-navigation controller whenever loadConfig produced a SplitNav, and the tab
     * controller otherwise.
     */
    public final Class getActivityClass() {
        return splitNav != null ? SplitNavControllerActivity.class : TabControllerActivity.class;
    }

    public final Drawable getClubIcon() {
        return clubIcon;
    }

    public final ProfileSettings getProfileSettings() {
        return profileSettings;
    }

    public final boolean isAllowCalendarFilter() {
        return allowCalendarFilter;
    }

    /**
     * exitRequested is set only by onSessionEnd while a reload is pending; exiting then makes the
     * next launch build a fresh instance.
     */
    public final void exitIfRequested() {
        if (exitRequested) {
            System.exit(0);
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; 50dp at density 1.5 gives 75.5,
     * which becomes 75.
     */
    public final int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Opens the asset through DownloadableManager. On failure it logs the local file name and
     * returns null; a null stream in finally only causes a swallowed exception.
     */
    public final Drawable loadDrawable(DownloadableAsset imageFile, int maxWidth, int maxHeight) {
        Drawable drawable = null;
        InputStream inputStream = null;
        try {
            inputStream = DownloadableManager.getInstance().openAsset(imageFile);
            drawable = decodeDrawable(inputStream, maxWidth, maxHeight);
        } catch (IOException e) {
            Log.e(this.toString(), "failed to load resource " + imageFile.getLocalFileName(), e);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                //pass
            }
        }
        return drawable;
    }

    /**
     * Same flow as loadDrawable, but reads from the packaged assets that getOrCreate stored.
     */
    public final Drawable loadDrawableAsset(String fileName, int maxWidth, int maxHeight) {
        InputStream inputStream = null;
        Drawable drawable = null;
        try {
            inputStream = assets.open(fileName);
            drawable = decodeDrawable(inputStream, maxWidth, maxHeight);
        } catch (IOException e) {
            Log.e(this.toString(), "failed to load resource " + fileName, e);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                //pass
            }
        }
        return drawable;
    }

    /**
     * tabIndex indexes appTabs directly, so it must be within the list; the event logged is the
     * tab title followed by " visited".
     */
    public final void trackTabVisit(int tabIndex) {
        ToolbarTab tab = ((ToolbarTab) appTabs.get(tabIndex));
        if (tab != null) {
            logEvent(tab.getTitle() + " visited");
        }
    }

    /**
     * Duplicates, judged by equals, are ignored, so each listener fires once per session start.
     */
    public final void addStartupListener(StartupListener startupListener) {
        if (!startupListeners.contains(startupListener))
            startupListeners.add(startupListener);
    }

    public final void setClubMenu(ClubMenu clubMenu) {
        this.clubMenu = clubMenu;
    }

    public final void setExtraData(JSONObject gcmMessage) {
        extraData = gcmMessage;
    }

    /**
     * The sender id comes from androidNewSenderId. When that is empty, androidEmail is used
     * instead and pushRegistering is reset to false, so isPushRegistering is true only with the
     * newer id. With register false, nothing is sent to the push service and the tracking token is
     * cleared with an empty string.
     */
    public final void registerPush(boolean register) {
        String senderID = clubData.optString("androidNewSenderId");
        pushRegistering = true;
        if (senderID.length() == 0) {
            pushRegistering = false;
            senderID = clubData.optString("androidEmail");
        }
        if (register) {
            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            // Service intents must be explicit: the push service's package.
            registrationIntent.setPackage("com.google.android.gsf");
            // The app extra carries an immutable broadcast PendingIntent, through which the
            // receiving service can tell which package sent the request.
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            registrationIntent.putExtra("sender", senderID);

            context.startService(registrationIntent);

        } else {
            DeviceTrackingManager.getInstance().updatePushToken("");
        }
    }


    /**
     * True when some activity resolves the intent, letting callers check before calling
     * startActivity.
     */
    public final boolean canHandleIntent(Intent intent) {
        return intent.resolveActivityInfo(context.getPackageManager(), 0) != null;
    }

    public final String getVersionName() {
        return versionName;
    }

    /**
     * No range check here; getSelectedCourse later indexes courses with this value.
     */
    public final void setCourseIndex(int courseIndex) {
        this.courseIndex = courseIndex;
    }

    public final void removeStartupListener(StartupListener startupListener) {
        startupListeners.remove(startupListener);
    }

    /**
     * Flurry receives the event only when an id was configured, while device tracking always
     * receives it.
     */
    public final void logEvent(String event) {
        if (flurryId != null) {
            FlurryAgent.logEvent(event);
        }
        DeviceTrackingManager.getInstance().logEvent(event);
    }

    /**
     * Marks the switch active before starting the screen, so the background check treats it as
     * already shown. NEW_TASK is set because context is not necessarily an Activity, and the tab
     * controller is finished so it does not remain behind. With checkKill true, a server check
     * follows and can dismiss the screen again.
     */
    public final void showKillScreen(boolean checkKill) {
        killSwitchActive = true;
        Context context = this.context;
        Intent intent = new Intent(context, KillScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (TabControllerActivity.getInstance() != null) {
            TabControllerActivity.getInstance().finish();
        }
        if (checkKill) {
            startKillSwitchCheck();
        }
    }

    /**
     * The pushed buildDate, in seconds, must be strictly after the loaded one; equal or older
     * pushes, and all pushes while a reload is pending, are ignored. The resource directory is
     * initialized before the download and cleared in finally whether the download succeeds or
     * fails.
     */
    public final void refreshDynamicContent(JSONObject pushData) {
        Date lastChange = new Date(pushData.optLong("buildDate", 0) * 1000);
        if (lastChange.after(buildDate) && !reloadPending) {
            LiveDownloadableManager.getDefaultResourceDir().initialize(context);
            try {
                LiveDownloadableManager.getDefaultResourceDir().startDownload(pushData);

            } catch (IOException e) {
                Log.e("AppManager", "problem downloading dynamic content", e);
            } catch (JSONException e) {
                Log.e("AppManager", "problem downloading dynamic content", e);
            } finally {
                LiveDownloadableManager.getDefaultResourceDir().clearResources();
            }
        }
    }

    /**
     * Only builds a path under the app cache directory; nothing is created on disk.
     */
    public final File getCacheFile(String cachePath) {
        File cacheDir = context.getCacheDir();
        return new File(cacheDir, cachePath);
    }

    public final String getPackageName() {
        return packageName;
    }

    /**
     * Keys have the form "tab" plus an id; an unknown key, or any key in minimal mode, gives null.
     */
    public final ToolbarTab getTabByKey(String key) {
        return (ToolbarTab) tabsByKey.get(key);
    }

    /**
     * Polling starts only when push is on, background GPS is allowed in the profile settings and
     * the saved profile enables location tracking. Otherwise polling stops with the same arguments
     * and the last reported location is cleared.
     */
    public final void updateLocationTracking() {
        if ("1".equals(clubData.optString("androidPush"))
                && profileSettings != null && profileSettings.isBackgroundGps()
                && configManager.getProfile() != null
                && configManager.getProfile().isLocTracking()) {
            new LocationPollingReceiver().startPolling(
                    context,
                    clubhouseLocation,
                    packageName);
        } else {
            new LocationPollingReceiver().stopPolling(
                    context,
                    clubhouseLocation,
                    packageName);

            DeviceTrackingManager.getInstance().updateLocation((Location) null);
        }
    }

    public final void showKillScreenNow() {
        showKillScreen(true);
    }

    public final void dismissKillScreen() {
        killSwitchActive = false;
        KillScreenActivity.finishKillScreen();
    }

    /**
     * Starts the Flurry session, rebuilds through getOrCreate if a reload is pending (printing any
     * errors), then notifies listeners and starts the kill-switch check. The rebuild replaces the
     * static instance, but the rest of this method still runs on this object and its listeners.
     * The list is iterated directly, so onStartup must not add or remove listeners.
     */
    public final void onSessionStart() {
        if (flurryId != null) {
            FlurryAgent.onStartSession(this.context, flurryId);
        }
        if (reloadPending) {
            try {
                AppManager.getOrCreate(this.context, false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DeviceTrackingManager.getInstance().markSessionResumed();
        inBackground = false;
        for (StartupListener sup : (List<StartupListener>) startupListeners) {
            sup.onStartup();
        }
        startKillSwitchCheck();
    }

    /**
     * Does not reload itself: a pending reload only sets exitRequested, which exitIfRequested acts
     * on later.
     */
    public final void onSessionEnd() {
        if (flurryId != null) {
            FlurryAgent.onEndSession(this.context);
        }
        DeviceTrackingManager.getInstance().markSessionBackgrounded();
        inBackground = true;
        if (reloadPending) {
            exitRequested = true;
        }
    }

    /**
     * Returns the internal list itself, so caller changes alter the tabs that trackTabVisit
     * indexes.
     */
    public final List<ToolbarTab> getAppTabs() {
        return appTabs;
    }

    public final String getFullClubName() {
        return fullClubName;
    }

    public final BrandedContact getBrandedContact() {
        return brandedContact;
    }

    public final List<GolfCourse> getCourses() {
        return courses;
    }

    public final int getCourseIndex() {
        return courseIndex;
    }

    /**
     * Needs courses to be non-null and courseIndex within its size.
     */
    public final GolfCourse getSelectedCourse() {
        return (GolfCourse) courses.get(courseIndex);
    }

    public final Context getContext() {
        return context;
    }

    public final ConfigMgr getConfigManager() {
        return configManager;
    }

    public final List getNewsFeeds() {
        return newsFeeds;
    }

    public final String getNewsTitle() {
        return newsTitle;
    }

    public final String getCalendarTitle() {
        return calendarTitle;
    }

    public final CalendarFeed getCalendarFeed() {
        return calendarFeed;
    }

    public final String getShortUrl() {
        return shortUrl;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getExportUrl() {
        return exportUrl;
    }

    /**
     * Requires context to be an Activity because of the cast. The size is computed once and
     * cached, so a later change in display size is not reflected. API 13 and up use getSize, and
     * earlier versions use the width and height getters.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public final Point getScreenSize() {
        if (screenSize == null) {
            screenSize = new Point();
            Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                defaultDisplay.getSize(screenSize);
            } else {
                screenSize.x = defaultDisplay.getWidth();
                screenSize.y = defaultDisplay.getHeight();
            }
        }
        return screenSize;
    }

    public final BizListManager getBizListManager() {
        return bizListManager;
    }

    public final boolean isInBackground() {
        return inBackground;
    }

    private List appTabs = new ArrayList();
    private List homeTabs = new ArrayList();
    private Map tabsByKey = new HashMap();
    private Date configTimestamp = null;
    private Date buildDate = null;
    private String exportUrl;
    /**
     * A count of one, released by the push-consent step in getOrCreate; awaitPushRegistration
     * waits on it.
     */
    CountDownLatch startupLatch = new CountDownLatch(1);
    private int tint;
    private int pendingIndex = -1;
    private String keyOne;
    /**
     * Handed to ServerHelper as the API secret in loadConfig.
     */
    private String keyTwo;
    private List newsFeeds;
    private Location clubhouseLocation;
    private AssetManager assets = null;
    private String fullClubName;
    private String flurryId;
    private boolean exitRequested;


    /**
     * Only sets the two keys; context, assets and all configuration are filled in later by
     * getOrCreate and loadConfig.
     */
    public AppManager() {
        StringBuilder t = new StringBuilder();
        StringBuilder h = new StringBuilder();
        keyOne = t.append("KEY_ONE_PLACEHOLDER").toString();
        keyTwo = h.append("API_SECRET_PLACEHOLDER").toString();
    }
}
