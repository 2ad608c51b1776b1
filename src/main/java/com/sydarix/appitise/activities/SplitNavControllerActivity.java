/*
 * Tab controller whose tabs appear as buttons in a horizontally scrollable top strip and a bottom
 * bar, laid out from AppManager's SplitNav. During super.onCreate, onBeforeTabsSetup inflates and
 * tints the layout and wires the prev/next scroll buttons, while onTabPrepared records each tab's
 * id-to-index and index-to-tab mappings. onCreate then turns the SplitNav's top names, optional
 * icon tab and bottom names into buttons. Each button is stored in tabViews by index and switches
 * the TabHost when clicked. onCurrentTabChanged highlights the current tab's button and scrolls
 * the top strip to it once the ready flag is set.
 */
package com.sydarix.appitise.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.SplitNav;
import com.sydarix.appitise.models.ToolbarTab;
import com.sydarix.appitise.utils.ScrollViewObservable;
import com.elgin.appitise.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SplitNavControllerActivity extends TabControllerActivity
{

	TabWidget topTabs;
	/**
	 * Maps a tab id to its Integer TabHost index; tabsByIndex maps that index back to the
	 * ToolbarTab, and tabViews maps it to the clickable view.
	 */
	private Map tabIndexes;
	private Map tabsByIndex;
	private Map tabViews;
	private LinearLayout bottomBar;
	ScrollViewObservable topTabsScroll;
	/**
	 * False until onCreate has built all tab views; onCurrentTabChanged does nothing before then.
	 */
	private boolean ready;
	
	private View createTabView(final String aTabKey, int aLayoutResource, ViewGroup aParent)
	{
		View aNewView = getLayoutInflater().inflate(aLayoutResource, aParent, false);
		// The key must be an id recorded by onTabPrepared; otherwise both lookups give null and
		// getTitle fails.
		final Integer aTabIndex = (Integer)tabIndexes.get(aTabKey);
		ToolbarTab aTab = (ToolbarTab)tabsByIndex.get(aTabIndex);
		
		final String aTabTitle = aTab.getTitle();
		Button aButton = (Button)aNewView.findViewById(R.id.tab_button);
		aButton.setText(aTabTitle);
		
		// The button itself, not the inflated wrapper, is registered, so selection state and
		// clicks apply to the button.
		registerTabView(aTabIndex, aButton);
		
		return aNewView;
	}
	
	private void registerTabView(final Integer aTabIndex, View aView)
	{
		tabViews.put(aTabIndex, aView);
		aView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				getTabHost().setCurrentTab(aTabIndex);
			}
			
		});
	}
	
	@Override
	protected final void onCurrentTabChanged()
	{
		if(ready)
		{
			Collection values = tabViews.values();
			Iterator iter = values.iterator();
			while(iter.hasNext())
			{
				((View)iter.next()).setSelected(false);
			}
			// getCurrentTab's int is autoboxed to an Integer, which matches the Integer keys put
			// by registerTabView.
			View currentTab = (View)tabViews.get(this.getTabHost().getCurrentTab());
			if(currentTab != null)
			{
				currentTab.setSelected(true);
				// A great-grandparent equal to topTabsScroll marks a button in the top strip;
				// bottom-bar buttons are only highlighted, not scrolled to.
				Object tabParent = currentTab.getParent().getParent().getParent();
				
				if(tabParent == topTabsScroll)
				{
					View aScrollParent = (View)currentTab.getParent();
					// The tab's wrapper rectangle is given in its parent's coordinates, and
					// passing false lets the scroll view animate instead of jumping.
					topTabsScroll.requestChildRectangleOnScreen((View)aScrollParent.getParent(), new Rect(aScrollParent.getLeft(), aScrollParent.getTop(), aScrollParent.getRight(), aScrollParent.getBottom()), false);
				}
			}
		}
	}
	
	@Override
	protected final void onTabPrepared(ToolbarTab aTab, int index)
	{
		if(tabIndexes == null)
		{
			tabIndexes = new HashMap();
			tabsByIndex = new HashMap();
		}
		// A duplicate tab id overwrites its earlier index, so only the last tab with that id can
		// be reached by name.
		tabIndexes.put(aTab.getId(), index);
		tabsByIndex.put(index, aTab);
	}
	
	@Override
	protected final int getTabCount()
	{
		return Integer.MAX_VALUE;
	}
	
	@Override
	protected final void onBeforeTabsSetup()
	{
		setContentView(R.layout.split_tabs_nav);
		topTabs = (TabWidget)findViewById(R.id.dvg_top_tabs);
		bottomBar = (LinearLayout)findViewById(R.id.dvg_bottom_bar);
		topTabsScroll = (ScrollViewObservable)findViewById(R.id.dvg_top_tabs_scroll);
		
		topTabsScroll.setBackgroundColor(AppManager.getInstance().getTint());
		findViewById(R.id.dvg_top_tab_bar).setBackgroundColor(AppManager.getInstance().getTint());
		View aNext = findViewById(R.id.next_button);
		View aPrev = findViewById(R.id.prev_button);
		// Prev starts disabled because the strip starts scrolled to x = 0.
		aPrev.setEnabled(false);
		
		//add next/prev button functionality
		aNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Each press scrolls three quarters of the visible width, e.g. 300 px for a 400 px
				// wide strip.
				topTabsScroll.smoothScrollBy( (int)(topTabsScroll.getWidth() * .75), 0);
			}
		});
		aPrev.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				topTabsScroll.smoothScrollBy((int)(-topTabsScroll.getWidth() * .75), 0);
			}
		});
		
		topTabsScroll.setScrollViewListener(new ScrollViewObservable.ScrollViewListener()
		{
			@Override
			public void onScrollChanged(ScrollViewObservable scrollView, int x)
			{
				aPrev.setEnabled(x > 0);
				// Remaining width is the last child's right edge minus the visible right edge. For
				// example, right 1000, width 400 and x 500 leave 100, so Next stays enabled; at x
				// 600 it reaches 0 and Next is disabled.
				int widthOfScrollView = (scrollView.getChildAt(scrollView.getChildCount()-1)).getRight() - (scrollView.getWidth() + x);
				aNext.setEnabled(widthOfScrollView > 0);
			}
			
		});
		
		// This map must exist before onCreate registers any button views.
		tabViews = new HashMap();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The loops below rely on super.onCreate having already run onBeforeTabsSetup and
		// onTabPrepared, which set topTabs, bottomBar and the index maps.
		super.onCreate(savedInstanceState);
		SplitNav aNav = AppManager.getInstance().getSplitNav();
		
		
		Iterator iter = aNav.getTopTabs().iterator();
		while(iter.hasNext())
		{
			topTabs.addView(createTabView((String)iter.next(), R.layout.split_top_tab, topTabs));
		}
		
		//Add icon tab
		if(aNav.getIconTab() != null && aNav.getIconTab().length() > 0)
		{
			// The icon button shows the club icon and selects the tab whose id equals the icon tab
			// name.
			String aIconTabName = aNav.getIconTab();
			
			View aNewView = getLayoutInflater().inflate(R.layout.split_bottom_icon, null);
			final Integer aTabIndex = (Integer)tabIndexes.get(aIconTabName);
			
			ImageButton imageBtn = (ImageButton)aNewView.findViewById(R.id.tab_button_icon);
			imageBtn.setImageDrawable(AppManager.getInstance().getClubIcon());
			registerTabView(aTabIndex, imageBtn);
			
			bottomBar.addView(aNewView);
		}
		
		iter = aNav.getBottomTabs().iterator();
		while(iter.hasNext())
		{
			String aTabName = (String)iter.next();
			if(aTabName.equals("space"))
			{
				//Add space item
				ViewGroup aSpace = (ViewGroup)getLayoutInflater().inflate(R.layout.split_tab_bottom_space, null);
				View spaceView = aSpace.findViewById(R.id.bottom_bar_spacer);
				// The spacer is detached from its inflated wrapper first, because Android refuses
				// to add a view that already has a parent.
				aSpace.removeView(spaceView);

				bottomBar.addView(spaceView);
			}
			else
			{
				bottomBar.addView(createTabView(aTabName, R.layout.split_bottom_text_button, bottomBar));
			}
		}
		
		// The flag is set only after every button is registered, so earlier tab-change callbacks
		// skip the highlight and scroll.
		ready = true;
		// The initial highlight runs from the scroll view's queue 10 ms later, after onCreate has
		// returned.
		topTabsScroll.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				onCurrentTabChanged();
				topTabs.invalidate();
			}
		}, 10);
	}
}
