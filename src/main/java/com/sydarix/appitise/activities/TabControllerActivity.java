/*
 * Hosts the app's tab bar, built in onCreate from AppManager's tab list, and routes notification
 * payloads and the profile prompt to the right tab. When there are more app tabs than
 * getTabCount() slots, the first getTabCount() - 1 become tabs and a final More tab holds the
 * rest, which setTab reaches through MoreActivityList. The push, menu and profile indices recorded
 * during setup are what handleExtras and selectProfileTab later pass to setTab. The selected tab
 * is restored from, and saved to, the config manager.
 */
package com.sydarix.appitise.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sydarix.appitise.MoreActivity;
import com.sydarix.appitise.MoreActivityList;
import com.sydarix.appitise.TabActivityDispatch;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.ToolbarTab;
import com.sydarix.appitise.models.about.NavPage;
import com.sydarix.appitise.utils.Eula;
import com.sydarix.appitise.utils.img.ImgCache;
import com.sydarix.appitise.utils.img.ImgHelper;
import com.elgin.appitise.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabControllerActivity extends TabActivity implements
		Eula.OnEulaAgreedTo {
	/**
	 * Set in onCreate to the most recently created activity.
	 */
	private static TabControllerActivity instance;
	private boolean paused;
	/**
	 * Raw map from origin key to an Integer count of work in progress, created lazily by
	 * updateProgress.
	 */
	private Map progressCounts;

	/**
	 * Targets for setTab: the bar index for a visible tab, or the position in getAppTabs() for a
	 * tab under More. profileTabIndex stays -1 when there is no profile tab.
	 */
	private int pushTabIndex = 0;
	private int menuTabIndex = 0;
	private int profileTabIndex = -1;
	/**
	 * Looked up once by reflection; if it is null, onCreate falls back to window animations.
	 */
	private static Method overrideTransitionMethod;
	static {
		try {
			overrideTransitionMethod = Activity.class.getMethod(
					"overridePendingTransition", int.class, int.class);
		} catch (NoSuchMethodException x) {
		}
	}

	/**
	 * Resolves a 50 dp icon: an image asset wins, otherwise the named asset is tried as given and
	 * then under webAssets/. A null, empty or "none" name gives null.
	 */
	private static Drawable loadTabIcon(ToolbarTab tab) {
		Drawable result = null;
		if (tab.getImageAsset() != null) {
			result = AppManager.getInstance().loadDrawable(
					tab.getImageAsset(),
					AppManager.getInstance().dpToPx(50.0F),
					AppManager.getInstance().dpToPx(50.0F));
		} else if (tab.getImgName() != null && !tab.getImgName().equals("none")
				&& tab.getImgName().length() > 0) {
			result = AppManager.getInstance().loadDrawableAsset(
					tab.getImgName(),
					AppManager.getInstance().dpToPx(50.0F),
					AppManager.getInstance().dpToPx(50.0F));
			if (result == null)
				result = AppManager.getInstance().loadDrawableAsset(
						"webAssets/" + tab.getImgName(),
						AppManager.getInstance().dpToPx(50.0F),
						AppManager.getInstance().dpToPx(50.0F));
		}

		return result;
	}

	/**
	 * On Ice Cream Sandwich and later the indicator is the custom main_tab_indicator layout,
	 * inflated unattached so the tab widget can add it; older versions use the stock
	 * title-and-icon indicator.
	 */
	private TabHost.TabSpec createTabSpec(TabHost tabHost, String tag,
			CharSequence title, Drawable image, Intent content) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		spec.setContent(content);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ViewGroup rowNode = (ViewGroup) getLayoutInflater().inflate(
					R.layout.main_tab_indicator, tabHost.getTabWidget(), false);

			TextView titleView = (TextView) rowNode.findViewById(R.id.title);
			ImageView iconView = (ImageView) rowNode.findViewById(R.id.my_icon);
			titleView.setText(title);
			iconView.setImageDrawable(image);

			// GONE removes the icon's space when there is no image.
			iconView.setVisibility(image == null ? View.GONE : View.VISIBLE);
			spec.setIndicator(rowNode);
		} else {
			spec.setIndicator(title, image);
		}
		return spec;
	}

	/**
	 * Starts the intent only if some app can handle it; otherwise nothing happens, so
	 * startActivity never gets an unhandled intent.
	 */
	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (AppManager.getInstance().canHandleIntent(intent)) {
			startActivity(intent);
		}
	}

	public TabControllerActivity() {
		super();

	}

	public static TabControllerActivity getInstance() {
		return instance;
	}

	protected void onCurrentTabChanged() {

	}

	public final void setTab(int value) {
		// note - we need to do this trick because the selected tab will not
		// actually change if it
		// is out of range for the toolbar
		if (value >= getTabCount() - 1) {
			// The last slot is More, e.g. setTab(6) selects tab 4 and has MoreActivityList open
			// entry 6, while setTab(2) selects tab 2.
			getTabHost().setCurrentTab(getTabCount() - 1);
			MoreActivityList.getInstance().selectTab(value);
		} else {
			getTabHost().setCurrentTab(value);
		}
	}

	/**
	 * Hook for each tab shown directly on the bar, with its bar index; tabs under More never reach
	 * it.
	 */
	protected void onTabPrepared(ToolbarTab tab, int index) {

	}

	/**
	 * Counts busy work per origin and shows the spinner while the total is above zero. Counts stop
	 * at zero: start, start, stop leaves 1 and the spinner stays on; a stop with no start leaves
	 * 0.
	 */
	public final void updateProgress(String origin, boolean start) {
		if (progressCounts == null) {
			progressCounts = new HashMap();
		}
		Object count = progressCounts.get(origin);
		if (count == null) {
			count = new Integer(0);
		}
		if (start) {
			count = ((Integer) count) + 1;
		} else {
			count = ((Integer) count) - 1;
		}
		if (((Integer) count) < 0) {
			count = 0;
		}
		progressCounts.put(origin, count);
		int sum = 0;
		for (Object item : progressCounts.values()) {
			sum += (Integer) item;
		}
		setProgressBarIndeterminateVisibility(sum > 0);
	}

	/**
	 * Only the first key present among pushMsgId, menuId and menuOrderUrl is used. A push stores
	 * the whole payload as extra data; the other two clear it.
	 */
	public final void handleExtras(JSONObject json) {
		JSONObject extras = json.optJSONObject("extra");
		if (extras != null) {
			if (extras.has("pushMsgId")) {
				AppManager.getInstance().setExtraData(json);
				setTab(pushTabIndex);
			} else if (extras.has("menuId")) {
				AppManager.getInstance().setExtraData(null);
				setTab(menuTabIndex);
			} else if (extras.has("menuOrderUrl")) {
				AppManager.getInstance().setExtraData(null);
				openUrl(extras.optString("menuOrderUrl"));
			}
		}
	}

	/**
	 * Slot count including More; onCreate, setTab and the tab listener all derive the overflow
	 * cut-off from it.
	 */
	protected int getTabCount() {
		return 5;
	}

	/**
	 * Hook run after the window setup and before any tab is added.
	 */
	protected void onBeforeTabsSetup() {

	}

	public final void selectProfileTab() {
		setTab(profileTabIndex);
	}

	public final boolean isPaused() {
		return paused;
	}

	@Override
	public final void promptCustomization() {
		// Runs only when a profile exists, there is a profile tab, and the prompt has not
		// been shown. The flag is saved before the dialog appears, so the prompt is never offered
		// twice even if the dialog is never answered.
		if ((AppManager.getInstance().getProfileSettings() != null)
				&& (profileTabIndex != -1)
				&& (!AppManager.getInstance().getConfigManager().getProfile().isPoppedUp())) {
			AppManager.getInstance().getConfigManager().getProfile().markPoppedUp();
			AppManager.getInstance().getConfigManager().save();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					AppManager.getInstance().getFullClubName()
							+ "  would like to customize your experience. Selecting YES will send you to your User Profile.")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									TabControllerActivity.this
											.selectProfileTab();
									dialog.dismiss();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onChildTitleChanged(Activity activity, CharSequence title) {
		super.onChildTitleChanged(activity, title);
		setTitle(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setup the progress bar
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		instance = this;
		// Its result decides, at the end of onCreate, whether promptCustomization runs.
		final boolean showCustomize = Eula.show(this);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// fall back to window animations when the transition method is unavailable
		try {
			// A failed reflective call also gets the fade fallback in the catch.
			if (overrideTransitionMethod != null)
				overrideTransitionMethod.invoke(this, android.R.anim.fade_in,
						android.R.anim.fade_out);
			else
				getWindow().setWindowAnimations(android.R.anim.fade_in);

		} catch (Exception ignore) {
			getWindow().setWindowAnimations(android.R.anim.fade_in);

		}

		onBeforeTabsSetup();
		TabHost tabHost = getTabHost();
		// If loading the manager or its tabs throws, the error is only logged and the bar keeps
		// the tabs already added.
		try {

			final AppManager manager
			= AppManager.getOrCreate(this);
			// More is needed only when tabs outnumber slots, e.g. 7 tabs for 5 slots.
			final boolean moreTabShown = manager.getAppTabs().size() > getTabCount();

			// index counts tabs added to the bar; position counts every entry in getAppTabs().
			int index = 0;
			int position = -1;

			// setup the more tab if it exists
			for (ToolbarTab tab : manager.getAppTabs()) {
				position++;
				// index stops once skipping begins: with 7 tabs, positions 0 to 3 fill slots 0 to
				// 3, positions 4 to 6 are skipped, and More takes slot 4.
				if (moreTabShown && index > getTabCount() - 2) {
					// The remaining tabs are reached through the More tab; setTab opens them there
					// by their position in getAppTabs().
					if (tab.getTabType() == 3) {
						pushTabIndex = position;
					} else if (tab.getTabType() == 12) {
						menuTabIndex = position;
					} else if (tab.getTabType() == 13) {
						profileTabIndex = position;
					}
					continue;
				}
				onTabPrepared(tab, index);
				// Navigation pages never set the push, menu or profile indices.
				if (tab.getPage() != null
						&& NavPage.class.isAssignableFrom(tab.getPage()
								.getClass())) {

					Intent navIntent = TabActivityDispatch.intentForAboutPage(
							this, tab.getPage());
					tabHost.addTab(createTabSpec(tabHost, "tabNav"
							+ tab.getTitle().hashCode(), tab.getTitle(),
							ImgHelper.getInstance().buildIcon(loadTabIcon(tab),
									true, true), navIntent));
					index++;
				} else {
					if (tab.getTabType() == 3) {
						pushTabIndex = index;
					} else if (tab.getTabType() == 12) {
						menuTabIndex = index;
					} else if (tab.getTabType() == 13) {
						profileTabIndex = index;
					}
					String tabTitle = tab.getTitle();
					if (tab.getTabType() == 12) {
						tabTitle = AppManager.getInstance().getClubMenu().getShortTitle();
					}
					Intent tabIntent = new Intent(this,
							TabActivityDispatch.class);
					tabIntent.putExtra("index", index);
					final Drawable dr = loadTabIcon(tab);
					tabHost.addTab(createTabSpec(tabHost, "tab"
							+ tabTitle.hashCode(), tabTitle, ImgHelper
							.getInstance().buildIcon(dr, true, true),
							tabIntent));

					index++;
				}

			}

			// Added last, so it sits in slot getTabCount() - 1, which setTab and the listener
			// treat as More.
			if (moreTabShown) {
				Intent tabMoreIntent = new Intent(this, MoreActivity.class);
				tabMoreIntent.putExtra("index", index);

				tabHost.addTab(createTabSpec(tabHost, "tabMore", "More",
						ImgHelper
								.getInstance()
								.buildIcon(
										AppManager
												.getInstance()
												.loadDrawableAsset(
														"more.png",
														AppManager
																.getInstance()
																.dpToPx(50.0F),
														AppManager
																.getInstance()
																.dpToPx(50.0F)),
										true, true), tabMoreIntent));
			}

			// Restored before the listener is attached, so the restore is neither tracked nor
			// saved again.
			tabHost.setCurrentTab(manager.getConfigManager().getCurrentTab());
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					// More counts as one logged event; other slots are tracked by index. Each
					// change is saved before the hook runs.
					if (moreTabShown
							&& tabHost.getCurrentTab() >= getTabCount() - 1) {
						AppManager.getInstance().logEvent("more tab");
					} else {
						AppManager.getInstance().trackTabVisit(
								tabHost.getCurrentTab());
					}
					manager.getConfigManager().setCurrentTab(tabHost.getCurrentTab());
					manager.getConfigManager().save();
					onCurrentTabChanged();
				}

			});
			if (showCustomize)
				promptCustomization();
		} catch (IOException e) {
			Log.e("appitise app", "faield to init json", e);
		} catch (JSONException e) {
			Log.e("appitise app", "faield to init json", e);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.app_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImgCache.getInstance().clearCache();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.tell_a_friend_menu) {
			// Subject and body are URL-encoded so spaces and ampersands don't break the mailto
			// query.
			openUrl(MessageFormat
					.format("mailto:?subject={0}&body={1}",
							Uri.encode(AppManager.getInstance().getBrandedContact().getFriendSubject()),
							Uri.encode(AppManager.getInstance().getBrandedContact().getFriendBody())));
			return true;
		}
		if (item.getItemId() == R.id.review_app_menu) {
			openUrl("market://details?id="
					+ AppManager.getInstance().getPackageName());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Checked on every start, so extra data left in AppManager is handled each time the
		// activity is shown again.
		if (AppManager.getInstance().getExtraData() != null) {
			handleExtras(AppManager.getInstance().getExtraData());
		}
		AppManager.getInstance().onSessionStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppManager.getInstance().onSessionEnd();

	}

}
