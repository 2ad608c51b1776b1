/*
 * Start-up tests over the packaged sample content, run under AppTestRunner so tab screens and
 * child activities behave as on a device. They drive the app through AppTestSupport: launch
 * answers the EULA, openTab and current follow ActivityGroup nesting, and publish writes
 * downloaded copies that the app prefers. ConfigMgr reads saved state back. Several tests depend
 * on the dialog order after launch, which is the EULA first and then the profile offer.
 */
package com.sydarix.appitise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.ConfigMgr;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheTabScreenWithTheSampleTabs() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		List<String> texts = AppTestSupport.texts(tabs.getTabHost().getTabWidget());
		// The sample shows four tabs followed by the More slot, and a first launch selects slot 0.
		assertEquals("[Course, Scorecard, News, Events, More]", texts.toString());
		assertEquals(0, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void tabsPastTheFourthAreReachedThroughMoreAndTheLastTabIsRemembered() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		// Slot 4 is the More slot, and its list begins with Contact, the first tab past the
		// fourth.
		Activity more = AppTestSupport.openTab(tabs, 4);
		ListView list = ((MoreActivityList) more).getListView();
		assertEquals("Contact", ((com.sydarix.appitise.models.ToolbarTab) list.getAdapter().getItem(0)).getTitle());
		list.performItemClick(null, 0, 0);
		AppTestSupport.idle();
		assertEquals("com.sydarix.appitise.activities.contact.ContactViewActivity",
				AppTestSupport.current(tabs).getClass().getName());
		// Both the selected slot and the More index are saved as 4, which is what lets the fresh
		// launch below show ContactViewActivity again.
		assertEquals(4, new ConfigMgr(tabs, tabs.getPackageName()).getCurrentTab());
		assertEquals(4, new ConfigMgr(tabs, tabs.getPackageName()).getMoreIndex());
		// This declines the profile offer still showing after launch, so the relaunch below meets
		// no leftover dialog.
		AppTestSupport.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("com.sydarix.appitise.activities.contact.ContactViewActivity",
				AppTestSupport.current(AppTestSupport.launch()).getClass().getName());
	}

	@Test
	public void eulaRefusedClosesTheTabScreen() throws Exception {
		Activity launcher = Robolectric.buildActivity(HelloAndroidActivity.class).setup().get();
		AppTestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
		TabControllerActivity tabs = Robolectric.buildActivity(TabControllerActivity.class,
				AppTestSupport.awaitStarted(launcher)).setup().get();
		// The tab screen shows the EULA itself; declining it must finish the tab screen, and
		// answerDialog returns true only if a dialog was showing.
		assertTrue(AppTestSupport.answerDialog(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void afterTheEulaTheProfileIsOfferedOnce() throws Exception {
		TabControllerActivity tabs = AppTestSupport.launch();
		// After the EULA, the first launch offers the profile, and accepting it opens
		// ProfileUpdateActivity. The second launch shows no such dialog, so answerDialog returns
		// false.
		assertTrue(AppTestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE));
		assertEquals("com.sydarix.appitise.activities.profile.ProfileUpdateActivity",
				AppTestSupport.current(tabs).getClass().getName());
		AppTestSupport.launch();
		assertFalse(AppTestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void killStateAndSelectedTabAreKeptAndTheKillScreenShowsAtStart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConfigMgr config = new ConfigMgr(context, context.getPackageName());
		// Values survive save and a fresh ConfigMgr. A ConfigMgr for another package name keeps
		// its own values, here slot 2 against slot 3.
		config.setCurrentTab(3);
		config.setKillSwitch(true);
		config.setKillSwitchMsg("Closed for winter");
		config.save();
		ConfigMgr reread = new ConfigMgr(context, context.getPackageName());
		assertEquals(3, reread.getCurrentTab());
		assertTrue(reread.getKillSwitch());
		ConfigMgr other = new ConfigMgr(context, "com.example.otherclub");
		other.setCurrentTab(2);
		other.save();
		assertEquals(2, new ConfigMgr(context, "com.example.otherclub").getCurrentTab());

		// With the kill switch saved, the launcher starts KillScreenActivity showing the saved
		// message and finishes itself.
		Activity launcher = Robolectric.buildActivity(HelloAndroidActivity.class).setup().get();
		Activity kill = Robolectric.buildActivity(KillScreenActivity.class, AppTestSupport.awaitStarted(launcher)).setup().get();
		assertTrue(AppTestSupport.texts(kill.getWindow().getDecorView()).contains("Closed for winter"));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void aWebPageTabWithoutAddressOrHtmlKeepsItsName() throws Exception {
		// The published page sets webPage but has neither an address nor html, and tab13 must
		// still keep its title Info rather than take the shortTitle About.
		AppTestSupport.publish("pages/info.json", "{\"webPage\": true, \"shortTitle\": \"About\"}");
		AppTestSupport.launch();
		assertEquals("Info", AppManager.getInstance().getTabByKey("tab13").getTitle());
	}

	@Test
	public void aClubDefinitionThatFailsToLoadIsReadAgainAtTheNextStart() throws Exception {
		// A club definition of just "{" makes the launcher finish. Once that copy is deleted, a
		// tab screen built directly reads the packaged definition again and shows five slots.
		AppTestSupport.publish("clubDef.json", "{");
		assertTrue(Robolectric.buildActivity(HelloAndroidActivity.class).setup().get().isFinishing());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/clubDef.json").delete());
		TabControllerActivity tabs = Robolectric.buildActivity(TabControllerActivity.class).setup().get();
		assertEquals(5, tabs.getTabWidget().getTabCount());
		// a login page that fails to load is read again too: protected tabs keep their login
		AppManager.requestReload();
		AppTestSupport.publish("pages/login.json", "{");
		assertTrue(Robolectric.buildActivity(HelloAndroidActivity.class).setup().get().isFinishing());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/pages/login.json").delete());
		// With the broken copy deleted, building the tab screen reads the packaged login page, so
		// getLoginPage is not null.
		Robolectric.buildActivity(TabControllerActivity.class).setup();
		assertNotNull(AppManager.getInstance().getLoginPage());
	}

	@Test
	public void downloadedCopyWinsOverThePackagedAsset() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DownloadableManager manager = DownloadableManager.getInstance();
		manager.initialize(context);
		DownloadableAsset asset = new DownloadableAsset("revisionInfo");
		// At first revisionInfo exists only as a packaged asset: isMissing is true and
		// readAssetText falls back to the asset text, which begins with "Revision".
		assertTrue(asset.isMissing());
		assertTrue(manager.readAssetText(asset).startsWith("Revision"));
		File copy = manager.getAssetFile(asset);
		// Writing the downloaded copy turns isMissing false and makes both readAssetText and
		// openAsset return the copy.
		DownloadableManager.writeFile(copy, "Revision 2000");
		assertFalse(asset.isMissing());
		assertEquals("Revision 2000", manager.readAssetText(asset));
		java.io.InputStream in = manager.openAsset(asset);
		// Reading four bytes and then calling reset checks that the stream from openAsset rewinds
		// to its start, so the full text is read afterwards.
		in.read(new byte[4]);
		in.reset();
		assertEquals("Revision 2000", DownloadableManager.readStream(in));
		// Setting a version mark other than the current one makes the downloaded copy count as
		// missing again.
		manager.ensureVersionFile("another version");
		assertTrue(asset.isMissing());
	}
}
