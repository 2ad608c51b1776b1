/*
 * Builds the Intent that opens a toolbar tab or an about page, and hosts that tab's activity
 * inside this tab group. intentForTabIndex looks the tab up by position and passes it to
 * intentForTab, which picks an activity from the numeric tab type and otherwise falls back to
 * intentForAboutPage, which picks one from the page's class and content. On creation and on
 * showTopActivity the group reads the "index" extra from its launching Intent and asks LoginMgr
 * whether that tab must wait for a login. If it must, a stored listener restarts the tab on each
 * login state change; otherwise the tab starts at once. onDestroy unregisters both the listener
 * and this dispatch from LoginMgr.
 */
package com.sydarix.appitise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydarix.appitise.activities.about.AboutPageActivity;
import com.sydarix.appitise.activities.about.SlideshowActivity;
import com.sydarix.appitise.activities.about.forms.GenericFormActivity;
import com.sydarix.appitise.activities.about.list.AboutPageListActivity;
import com.sydarix.appitise.activities.about.list.ItemsListActivity;
import com.sydarix.appitise.activities.about.list.VenuePageActivity;
import com.sydarix.appitise.activities.about.map.LandmarksMapActivity;
import com.sydarix.appitise.activities.about.map.MapAboutPageActivity;
import com.sydarix.appitise.activities.about.nav.NavActivity;
import com.sydarix.appitise.activities.contact.ContactViewActivity;
import com.sydarix.appitise.activities.login.LoginFormActivity;
import com.sydarix.appitise.activities.map.NewCourseMapActivity;
import com.sydarix.appitise.activities.map.biz.BizMapActivity;
import com.sydarix.appitise.activities.menu.MenuActivity;
import com.sydarix.appitise.activities.news.NewsActivity;
import com.sydarix.appitise.activities.news.events.EventsActivity;
import com.sydarix.appitise.activities.news.events.EventsMonthlyViewActivity;
import com.sydarix.appitise.activities.news.events.FormattedEventsActivity;
import com.sydarix.appitise.activities.profile.ProfileUpdateActivity;
import com.sydarix.appitise.activities.scorecard.ScorecardGolfersListActivity;
import com.sydarix.appitise.activities.web.WebPageActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.ToolbarTab;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.about.NavPage;
import com.sydarix.appitise.models.about.list.ListPage;
import com.sydarix.appitise.models.about.list.VenuePage;
import com.sydarix.appitise.models.about.map.MapPointsAboutPage;
import com.sydarix.appitise.models.login.LoginForm;
import com.sydarix.appitise.models.login.LoginMgr;
import com.sydarix.appitise.models.login.LoginMgrListener;
import com.sydarix.appitise.models.news.FormattedEventAboutPage;
import com.sydarix.appitise.utils.TabGroupActivity;

public class TabActivityDispatch extends TabGroupActivity {
	
	public static Intent intentForTabIndex(Context aContext, int aIndex)
	{
		ToolbarTab aTab = AppManager.getInstance().getAppTabs().get(aIndex);
		return intentForTab(aContext, aTab, aIndex);
	}

	public static Intent intentForTab(final Context aContext, final ToolbarTab aTab, int aIndex)
	{
		// HelloAndroidActivity stays the target only when no tab type matches and the tab has no
		// page.
		Intent aIntent = new Intent(aContext, HelloAndroidActivity.class);
		
		if(aTab.getTabType() == 0)
		{
			aIntent.setClass(aContext, NewCourseMapActivity.class);
		}
		else if(aTab.getTabType() == 3)
		{
			aIntent.setClass(aContext, NewsActivity.class);
		}
		else if(aTab.getTabType() == 6)
		{
			aIntent.setClass(aContext, ContactViewActivity.class);
			aIntent.putExtra("contact", AppManager.getInstance().getBrandedContact());
		}
		else if(aTab.getTabType() == 9)
		{
			aIntent.setClass(aContext, EventsActivity.class);
		}
		else if(aTab.getTabType() == 14)
		{
			aIntent.setClass(aContext, EventsMonthlyViewActivity.class);
		}
		else if(aTab.getTabType() == 8)
		{
			aIntent.setClass(aContext, BizMapActivity.class);
		}
		else if(aTab.getTabType() == 1)
		{
			aIntent.setClass(aContext, ScorecardGolfersListActivity.class);
		}
		else if(aTab.getTabType() == 12)
		{
			aIntent.setClass(aContext, MenuActivity.class);
		}
		else if(aTab.getTabType() == 13)
		{
			aIntent.setClass(aContext, ProfileUpdateActivity.class);
		}
		else if(aTab.getTabType() == 15)
		{
			aIntent.setClass(aContext, LandmarksMapActivity.class);
		}
		else
		{
			if(aTab.getPage() != null) {
				// This replaces the Intent entirely, so any page-based target gets its own "page"
				// extra, and the tabIndex below is still added afterwards.
				aIntent = intentForAboutPage(aContext, aTab.getPage());
			}
		}

		
		// Every returned Intent carries its toolbar position, including ones built from an about
		// page.
		aIntent.putExtra("tabIndex", aIndex);

		
		return aIntent;
	}
	
	/**
	 * The first matching branch wins, so the order decides the activity. For example, a VenuePage
	 * that also has sub pages opens VenuePageActivity, and a NavPage with slides opens
	 * SlideshowActivity. aPage must not be null because getClass is called on it.
	 */
	public static Intent intentForAboutPage(final Context aContext, final AboutPage aPage)
	{
		Intent aIntent = new Intent(aContext, HelloAndroidActivity.class);
		aIntent.putExtra("page", aPage);
		
		if(LoginForm.class.isAssignableFrom(aPage.getClass())) {
			aIntent.setClass(aContext, LoginFormActivity.class);
		}
		else if(VenuePage.class.isAssignableFrom(aPage.getClass()) ) {
			aIntent.setClass(aContext, VenuePageActivity.class);
		}
		else if(FormattedEventAboutPage.class.isAssignableFrom(aPage.getClass()) ) {
			aIntent.setClass(aContext, FormattedEventsActivity.class);
		}
		else if(GenericForm.class.isAssignableFrom(aPage.getClass()) ) {
			aIntent.setClass(aContext, GenericFormActivity.class);
		}
		else if(MapPointsAboutPage.class.isAssignableFrom(aPage.getClass()) ) {
			aIntent.setClass(aContext, MapAboutPageActivity.class);
		}
		else if(aPage.getSubPages() != null && aPage.getSubPages().size() > 0 ) {
			aIntent.setClass(aContext, AboutPageListActivity.class);
		}
		else if(aPage.isWebPage() || aPage.getWebsiteUrl() != null ) {
			aIntent.setClass(aContext, WebPageActivity.class);
		}
		else if( aPage.getSlides() != null && aPage.getSlides().size() > 0 ) {
			aIntent.setClass(aContext, SlideshowActivity.class);
		}
		else if (NavPage.class.isAssignableFrom(aPage.getClass()))
		{
			// Before NavActivity is chosen, the nav page's items are set to AppManager's home
			// tabs.
			aIntent.setClass(aContext, NavActivity.class);
			((NavPage)aPage).setNavItems(AppManager.getInstance().getHomeTabs());

		} else if(ListPage.class.isAssignableFrom(aPage.getClass()) ) {
			aIntent.setClass(aContext, ItemsListActivity.class);
		}
		else {
			// A plain page with no sub pages, web URL, slides, or special class falls through to
			// here.
			aIntent.setClass(aContext, AboutPageActivity.class);
		}	
		
		return aIntent;
	}
	
	
	
	/** Opens the tab after a login; added while this tab waits for one. */
	private LoginMgrListener loginListener;

	private void openRequestedTab()
    {
		// The launching Intent must have extras; if the "index" key is absent, getInt yields 0.
		final int aIndex = this.getIntent().getExtras().getInt("index");
		// a reshown tab replaces the listener of its earlier showing
		LoginMgr.getInstance().removeListener(loginListener);
		
		// When LoginMgr reports that this tab needs a login, the tab is not started here. The
		// listener is never removed when it fires, so every later login state change clears the
		// tabs and restarts this tab.
		if(LoginMgr.getInstance().dispatchTabLogin(aIndex, this))
		{
			LoginMgr.getInstance().addListener(loginListener = new LoginMgrListener()
			{
				@Override
				public void onLoginStateChanged() {
					// runOnUiThread makes clearing and starting tabs happen on the main thread,
					// whichever thread reports the change.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							clearTabs();
							startTab(aIndex);
						}
					});
					
				}
			});
		}
		else
		{
			startTab(aIndex);
		}
    }

    public final void showTopActivity()
    {
    	// Clearing first means the requested tab is shown on an empty stack rather than on top of
    	// earlier screens.
    	this.clearTabs();
		this.openRequestedTab();
    }
    
    protected final void startTab(int aIndex)
    {
    	Intent aIntent = TabActivityDispatch.intentForTabIndex(this, aIndex);
    	// The tag depends only on this instance, e.g. "Dispatch 12345", so each restart of the tab
    	// reuses the same tag.
    	this.startTab("Dispatch " + this.hashCode(), aIntent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	// The title is set again in onResume so that it follows AppManager's current club name.
    	this.setTitle(AppManager.getInstance().getFullClubName());
    	this.openRequestedTab();
	}
    
    @Override
	protected void onDestroy()
    {
    	// Unregistering here stops the login listener from restarting tabs in a destroyed
    	// activity.
    	LoginMgr.getInstance().removeListener(loginListener);
    	LoginMgr.getInstance().removeTabDispatch(this);
    	super.onDestroy();
    }
    
    @Override
	protected void onResume()
    {
    	this.setTitle(AppManager.getInstance().getFullClubName());
    	super.onResume();
    }
}
