package com.sydarix.appitise.activities.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.sydarix.appitise.CustomMenu;
import com.sydarix.appitise.TabActivityDispatch;
import com.sydarix.appitise.activities.BrandedBaseListActivity;
import com.sydarix.appitise.activities.TabControllerActivity;
import com.sydarix.appitise.activities.web.WebPageActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.StartupListener;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.models.news.FeedDateRange;
import com.sydarix.appitise.models.news.NewsFeed;
import com.sydarix.appitise.models.news.NewsFeedItem;
import com.sydarix.appitise.models.news.NewsFeedListener;
import com.sydarix.appitise.models.news.PushNewsFeed;
import com.sydarix.appitise.utils.TabGroupActivity;
import com.sydarix.appitise.utils.list.CheckableRelativeLayout;
import com.sydarix.appitise.utils.list.CustomArrayListAdapter;
import com.sydarix.appitise.utils.list.ListGroup;
import com.sydarix.appitise.utils.list.ListGroupedAdapter;
import com.sydarix.appitise.utils.list.WrappingTextCell;
import com.elgin.appitise.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity
  extends BrandedBaseListActivity
  implements CustomMenu, StartupListener, NewsFeedListener
{
  private Map<NewsFeed, List> feedItems = new HashMap();
  private List dateRanges;
  private Map filterStates;
  private List filterNames;
  float lastTranslationX = 0.0F;
  
  private ListGroupedAdapter groupedAdapter = new ListGroupedAdapter()
  {
    @Override
    public final View getGroupView(ListGroup paramAnonymousListGroup, View paramAnonymousView)
    {
      NewsActivity localNewsActivity = NewsActivity.this;
      TextView localTextView = (TextView)paramAnonymousView;
      // Reuse the recycled header when there is one.
      if (localTextView == null) {
        localTextView = (TextView)localNewsActivity.getLayoutInflater().inflate(R.layout.news_group_header, null);
      }
      localTextView.setText(paramAnonymousListGroup.getTitle());
      // Hidden headers keep height zero, so the groups stay but take no space.
      if (!localNewsActivity.showGroupHeaders()) {
        localTextView.setHeight(0);
      }
      return localTextView;
    }
  };
  private boolean hasItems = false;
  private DrawerLayout drawerLayout;
  ListView drawerList;
  private ArrayAdapter filterAdapter;
  
  private void openNewsStory(NewsFeedItem paramNewsFeedItem)
  {
    AboutPage localAboutPage = null;
    try
    {
      // If building the landing page fails, the error is only logged and the story opens its link
      // instead.
      localAboutPage = paramNewsFeedItem.getAboutPage();
    }
    catch (JSONException localJSONException)
    {
      Log.e("newsActivity", "error creating news landing page", localJSONException);
    }
    Intent localIntent;
    if (localAboutPage != null)
    {
      localIntent = TabActivityDispatch.intentForAboutPage(this, localAboutPage);
    }
    else
    {
      // No landing page: fall back to the story's web link
      localIntent = new Intent(this, WebPageActivity.class);
      localIntent.putExtra("url", paramNewsFeedItem.getLink());
    }
    ((TabGroupActivity)this.getParent()).startTabActivity("news story " + paramNewsFeedItem.getLink(), localIntent, true, true);
  }
  
  protected final void setFilterChecked(int paramInt, boolean paramBoolean)
  {
    this.filterStates.put(this.filterNames.get(paramInt), Boolean.valueOf(paramBoolean));
    applyFilters();
  }
  
  protected void bindFilterCell(View paramView, final String paramString)
  {
    Boolean localBoolean = Boolean.valueOf(false);
    if (paramString.equals("Select All"))
    {
      // "Select All" is checked only when every feed is checked
      boolean bool = true;
      Iterator localIterator = this.filterStates.values().iterator();
      while (localIterator.hasNext())
      {
        if (!((Boolean)localIterator.next()).booleanValue())
        {
          bool = false;
          break;
        }
      }
      localBoolean = Boolean.valueOf(bool);
    }
    else
    {
      localBoolean = (Boolean)this.filterStates.get(paramString);
      if (localBoolean == null)
      {
        localBoolean = Boolean.valueOf(true);
        this.filterStates.put(paramString, localBoolean);
      }
    }
    ((CheckableRelativeLayout)paramView).setClickable(true);
    ((CheckableRelativeLayout)paramView).setChecked(localBoolean.booleanValue());
    paramView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        NewsActivity.this.toggleFilter(paramAnonymousView, paramString);
      }
    });
    ((TextView)paramView.findViewById(R.id.filter_item_title)).setText(paramString);
  }
  
  @Override
  public void onItemsLoaded(NewsFeed paramNewsFeed, List paramList, boolean paramBoolean)
  {
    // The first non-empty load hides the tab's progress indicator; hasItems keeps it from being
    // hidden again and tells onResume and onPause whether loading is still pending.
    if ((!this.hasItems) && (paramList.size() > 0))
    {
      this.hasItems = true;
      TabControllerActivity.getInstance().updateProgress(getTabId(), false);
    }
    // The latest list is stored for every feed, even a filtered-out one, so applyFilters can bring
    // it back when the filter is switched on.
    this.feedItems.put(paramNewsFeed, paramList);
    // This unboxes the feed's filter state, so when filtering is enabled filterStates must hold an
    // entry for every feed name. loadFilters adds one for each feed it knows.
    if ((!paramBoolean) && (isNewsEnabled()) && (!((Boolean)this.filterStates.get(paramNewsFeed.getName())).booleanValue())) {
      return;
    }
    // A partial update first drops this feed's earlier items from every range, so a refreshed feed
    // is not listed twice.
    if (!paramBoolean)
    {
      Iterator localIterator1 = this.dateRanges.iterator();
      while (localIterator1.hasNext()) {
        Iterator localIterator2 = ((FeedDateRange)localIterator1.next()).getItems().iterator();
        while (localIterator2.hasNext()) {
          if (((NewsFeedItem)localIterator2.next()).getFeed() == paramNewsFeed) {
            localIterator2.remove();
          }
        }
      }
    }
    populateRanges(paramList, paramBoolean);
    applyFilters();
    // Open the story that a pending push message points to
    if ((PushNewsFeed.class.isAssignableFrom(paramNewsFeed.getClass())) && (AppManager.getInstance().getExtraData() != null))
    {
      JSONObject localJSONObject = AppManager.getInstance().getExtraData();
      // The pending data is cleared before the lookup, so a push is acted on only once, even when
      // no item matches or the JSON lacks the id.
      AppManager.getInstance().setExtraData(null);
      try
      {
        String str = localJSONObject.getJSONObject("extra").getString("pushMsgId");
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext())
        {
          NewsFeedItem localNewsFeedItem = (NewsFeedItem)localIterator.next();
          if (localNewsFeedItem.getUri().equals(str))
          {
            openNewsStory(localNewsFeedItem);
            return;
          }
        }
        return;
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
    }
  }
  
  protected void sortNewestFirst(List paramList)
  {
    // This relies on the items' natural order. Reversing it puts the newest first, assuming that
    // order is ascending by date.
    Collections.sort(paramList, Collections.reverseOrder());
  }
  
  protected void populateRanges(List paramList, boolean paramBoolean)
  {
    // With true, the given list replaces the contents of all ranges. With false, it is added to
    // what they already hold.
    if (paramBoolean)
    {
      Iterator localIterator4 = this.dateRanges.iterator();
      while (localIterator4.hasNext()) {
        ((FeedDateRange)localIterator4.next()).getItems().clear();
      }
    }
    Iterator localIterator1 = paramList.iterator();
    while (localIterator1.hasNext())
    {
      NewsFeedItem localNewsFeedItem = (NewsFeedItem)localIterator1.next();
      Iterator localIterator3 = this.dateRanges.iterator();
      // Each item goes only into the first range whose addItem accepts it. An item that no range
      // accepts is not shown.
      while ((localIterator3.hasNext()) && (!((FeedDateRange)localIterator3.next()).addItem(localNewsFeedItem))) {}
    }
    rebuildList();
  }
  
  public final void setFilterStates(Map paramMap)
  {
    this.filterStates = paramMap;
  }
  
  @Override
  public boolean buildMenu(Menu paramMenu)
  {
    // These items are removed before inflating so that rebuilding the menu does not add them
    // twice.
    paramMenu.removeItem(R.id.filter_news_menu);
    paramMenu.removeItem(R.id.tell_a_friend_menu);
    paramMenu.removeItem(R.id.review_app_menu);
    getMenuInflater().inflate(R.menu.news_menu, paramMenu);
    if (!isNewsEnabled()) {
      paramMenu.removeItem(R.id.filter_news_menu);
    }
    return true;
  }
  
  @Override
  public boolean selectMenuItem(MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == R.id.filter_news_menu)
    {
      if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
        // 8388611 is Gravity.START.
        this.drawerLayout.closeDrawer(8388611);
      } else {
        this.drawerLayout.openDrawer(8388611);
      }
      return true;
    }
    return false;
  }
  
  protected boolean shouldShowRange(FeedDateRange paramFeedDateRange)
  {
    return true;
  }
  
  protected final void toggleFilter(View paramView, String paramString)
  {
    // "Select All" sets every feed to the opposite of its row's current check state. Other rows
    // flip one feed, and a missing entry counts as off, so the first toggle turns it on.
    if (paramString.equals("Select All"))
    {
      Boolean localBoolean2 = Boolean.valueOf(!((Checkable)paramView).isChecked());
      Iterator localIterator = this.filterStates.keySet().iterator();
      while (localIterator.hasNext()) {
        this.filterStates.put((String)localIterator.next(), localBoolean2);
      }
    }
    else
    {
      Boolean localBoolean1 = (Boolean)this.filterStates.get(paramString);
      if (localBoolean1 == null) {
        localBoolean1 = Boolean.valueOf(false);
      }
      this.filterStates.put(paramString, Boolean.valueOf(localBoolean1.booleanValue() ^ true));
    }
    // The list is redrawn so the "Select All" row reflects the change.
    refreshFilterList();
    AppManager.getInstance().getConfigManager().save();
    applyFilters();
  }
  
  public final void setDateRanges(List paramList)
  {
    this.dateRanges = paramList;
  }
  
  protected void loadFilters()
  {
    this.filterStates = AppManager.getInstance().getConfigManager().getSelectedNewsFeeds();
    if (this.filterStates == null) {
      this.filterStates = new HashMap();
    }
    this.filterNames = new ArrayList();
    // "Select All" is always index 0, so feed names start at index 1. setFilterChecked and the
    // filter dialog rely on this order.
    this.filterNames.add("Select All");
    Iterator localIterator = AppManager.getInstance().getNewsFeeds().iterator();
    while (localIterator.hasNext())
    {
      NewsFeed localNewsFeed = (NewsFeed)localIterator.next();
      this.filterNames.add(localNewsFeed.getName());
      // New feeds default to shown. Saved choices for known feeds are kept.
      if (!this.filterStates.containsKey(localNewsFeed.getName())) {
        this.filterStates.put(localNewsFeed.getName(), Boolean.valueOf(true));
      }
    }
    refreshFilterList();
  }
  
  public final void setFilterNames(List paramList)
  {
    this.filterNames = paramList;
  }
  
  protected void loadDateRanges()
  {
    this.dateRanges = FeedDateRange.getPastRanges();
  }
  
  protected final void setupDrawer()
  {
    this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
    this.drawerList = ((ListView)findViewById(R.id.drawer_list));
    final ViewGroup localViewGroup = (ViewGroup)findViewById(R.id.content_layout);
    this.drawerLayout.setDrawerListener(new ActionBarDrawerToggle(this, this.drawerLayout, R.drawable.hamburger, R.string.abc_action_bar_home_description, R.string.abc_action_bar_home_description)
    {
      // Slides the content along with the drawer
      @Override
      @SuppressLint({"NewApi"})
      public void onDrawerSlide(View paramAnonymousView, float paramAnonymousFloat)
      {
        // The offset is the slide fraction times the drawer width. For example, 0.5 with a 300px
        // drawer gives 150px.
        float f = paramAnonymousFloat * NewsActivity.this.drawerList.getWidth();
        // Before API 11 there is no setTranslationX. A zero-length animation that keeps its end
        // state moves the content from the last offset to the new one instead.
        if (Build.VERSION.SDK_INT >= 11)
        {
          localViewGroup.setTranslationX(f);
          return;
        }
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(NewsActivity.this.lastTranslationX, f, 0.0F, 0.0F);
        localTranslateAnimation.setDuration(0L);
        localTranslateAnimation.setFillAfter(true);
        localViewGroup.startAnimation(localTranslateAnimation);
        NewsActivity.this.lastTranslationX = f;
      }
    });
    // The adapter gets a copy because refreshFilterList clears the adapter and then refills it
    // from filterNames. A shared list would be emptied before it could be read.
    CustomArrayListAdapter localCustomArrayListAdapter = new CustomArrayListAdapter(this, R.layout.news_filter_cell, new ArrayList(this.filterNames));
    localCustomArrayListAdapter.setViewBinder(new CustomArrayListAdapter.BaseViewBinder(localCustomArrayListAdapter)
    {
      @Override
      public final boolean areAllItemsEnabled()
      {
        return true;
      }
      
      @Override
      public final boolean isEnabled(Object paramAnonymousObject)
      {
        String str = "is enabled called " + (String)paramAnonymousObject;
        return true;
      }
      
      @Override
      public final boolean bindView(View paramAnonymousView, Object paramAnonymousObject)
      {
        String str = (String)paramAnonymousObject;
        NewsActivity.this.bindFilterCell(paramAnonymousView, str);
        return true;
      }
    });
    this.filterAdapter = localCustomArrayListAdapter;
    this.drawerList.setAdapter(localCustomArrayListAdapter);
    // 393216 is FOCUS_BLOCK_DESCENDANTS, and choice mode 0 is CHOICE_MODE_NONE. Check state comes
    // from filterStates in bindFilterCell, not from the list's selection.
    this.drawerList.setDescendantFocusability(393216);
    this.drawerList.setChoiceMode(0);
    this.drawerList.setClickable(true);
  }
  
  protected void fetchFeeds()
  {
    Iterator localIterator = AppManager.getInstance().getNewsFeeds().iterator();
    while (localIterator.hasNext())
    {
      NewsFeed localNewsFeed = (NewsFeed)localIterator.next();
      localNewsFeed.setListener(this);
      localNewsFeed.refresh();
    }
  }
  
  protected final void refreshFilterList()
  {
    // onCreate calls loadFilters before setupDrawer, so the adapter can still be null here.
    if ((!isNewsEnabled()) || (this.filterAdapter == null)) {
      return;
    }
    this.filterAdapter.clear();
    Iterator localIterator = this.filterNames.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      this.filterAdapter.add(str);
    }
    this.filterAdapter.notifyDataSetChanged();
  }
  
  protected boolean showGroupHeaders()
  {
    return true;
  }
  
  protected final void rebuildList()
  {
    this.groupedAdapter.clearGroups();
    Iterator localIterator = this.dateRanges.iterator();
    while (localIterator.hasNext())
    {
      FeedDateRange localFeedDateRange = (FeedDateRange)localIterator.next();
      // Empty ranges get no header.
      if ((shouldShowRange(localFeedDateRange)) && (!localFeedDateRange.getItems().isEmpty()))
      {
        sortNewestFirst(localFeedDateRange.getItems());
        Adapter localAdapter = this.groupedAdapter;
        String str = localFeedDateRange.getLabel();
        // A range holding one item is labelled with that item's weekday instead of the range
        // label.
        if (localFeedDateRange.getItems().size() == 1) {
          str = FeedDateRange.formatWeekday(((NewsFeedItem)localFeedDateRange.getItems().get(0)).getPubDate());
        }
        List localList = localFeedDateRange.getItems();
        // Each group's adapter is built on the range's own item list.
        CustomArrayListAdapter localCustomArrayListAdapter = new CustomArrayListAdapter(this, R.layout.news_item, localList);
        localCustomArrayListAdapter.setViewBinder(new CustomArrayListAdapter.BaseViewBinder(localCustomArrayListAdapter)
        {
          @Override
          public final boolean bindView(View paramAnonymousView, Object paramAnonymousObject)
          {
            NewsFeedItem localNewsFeedItem = (NewsFeedItem)paramAnonymousObject;
            WrappingTextCell localWrappingTextCell = (WrappingTextCell)paramAnonymousView;
            // Cells are recycled, so leftover text and images are cleared before binding.
            localWrappingTextCell.reset();
            // Text is wrapped to the screen width less 70dp.
            int i = NewsActivity.this.getWindowManager().getDefaultDisplay().getWidth() - AppManager.getInstance().dpToPx(70.0F);
            localWrappingTextCell.setText(localNewsFeedItem.getFeed().buildItemText(localWrappingTextCell, i, localNewsFeedItem));
            if (localNewsFeedItem.getImage() != null) {
              localWrappingTextCell.setImageDrawable(localNewsFeedItem.getImage().mutate());
            }
            if (localNewsFeedItem.getThumbUrl() != null) {
              localWrappingTextCell.setImage(localNewsFeedItem.getThumbUrl());
            }
            localWrappingTextCell.invalidate();
            return true;
          }
        });
        ((ListGroupedAdapter)localAdapter).addGroup(str, localCustomArrayListAdapter);
      }
    }
    getListView().setAdapter(this.groupedAdapter);
  }
  
  @Override
  public final void onStartup()
  {
    loadDateRanges();
    fetchFeeds();
  }
  
  protected boolean isNewsEnabled()
  {
    return AppManager.getInstance().isAllowNewsFilter();
  }
  
  protected void applyFilters()
  {
    // With filtering disabled, the list is built only by the populateRanges call in onItemsLoaded.
    if (!isNewsEnabled()) {
      return;
    }
    ArrayList localArrayList = new ArrayList();
    if (this.filterStates != null)
    {
      Iterator localIterator1 = this.feedItems.keySet().iterator();
      while (localIterator1.hasNext())
      {
        NewsFeed localNewsFeed = (NewsFeed)localIterator1.next();
        // This unboxes the feed's state, so each loaded feed must have an entry.
        if (((Boolean)this.filterStates.get(localNewsFeed.getName())).booleanValue()) {
          localArrayList.addAll((Collection)this.feedItems.get(localNewsFeed));
        }
      }
      // The filter states are saved on every apply, which includes each feed load.
      AppManager.getInstance().getConfigManager().setSelectedNewsFeeds(this.filterStates);
      AppManager.getInstance().getConfigManager().save();
    }
    else
    {
      // Without filter states, every loaded feed is shown.
      Iterator localIterator2 = this.feedItems.values().iterator();
      while (localIterator2.hasNext()) {
        List localList = (List)localIterator2.next();
        localArrayList.addAll(localList);
      }
    }
    // Rebuilding from all stored feed lists replaces whatever onItemsLoaded placed in the ranges.
    populateRanges(localArrayList, true);
  }
  
  protected String getNewsTitle()
  {
    return AppManager.getInstance().getNewsTitle();
  }
  
  public final List getDateRanges()
  {
    return this.dateRanges;
  }
  
  protected final Adapter getGroupedAdapter()
  {
    return this.groupedAdapter;
  }
  
  protected final void notifyAdapterChanged()
  {
    this.groupedAdapter.notifyDataSetChanged();
  }
  
  protected String getTabId()
  {
    return "news";
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setLayoutResource(R.layout.news_layout);
    getListView().setAdapter(this.groupedAdapter);
    // Filters must be loaded before fetchFeeds, because onItemsLoaded reads filterStates.
    loadDateRanges();
    if (isNewsEnabled())
    {
      loadFilters();
      setupDrawer();
    }
    fetchFeeds();
  }
  
  @Override
  protected Dialog onCreateDialog(int paramInt)
  {
    AlertDialog localAlertDialog = null;
    // Feed filter selection dialog
    if (paramInt == 100001)
    {
      // The dialog is built on the parent tab activity, which owns the window.
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.getParent());
      // There is one checkbox per filterNames entry, in the same order, so the clicked index maps
      // straight to setFilterChecked.
      boolean[] arrayOfBoolean = new boolean[this.filterNames.size()];
      int i = 0;
      Iterator localIterator = this.filterNames.iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        int j = i + 1;
        arrayOfBoolean[i] = Boolean.TRUE.equals(this.filterStates.get(str));
        i = j;
      }
      localBuilder.setTitle(R.string.news_filter_title).setMultiChoiceItems((CharSequence[])this.filterNames.toArray(new String[this.filterNames.size()]), arrayOfBoolean, new DialogInterface.OnMultiChoiceClickListener()
      {
        @Override
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt, boolean paramAnonymousBoolean)
        {
          NewsActivity.this.setFilterChecked(paramAnonymousInt, paramAnonymousBoolean);
        }
      }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {}
      });
      localAlertDialog = localBuilder.create();
      localAlertDialog.setOwnerActivity(this.getParent());
    }
    return localAlertDialog;
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    AppManager.getInstance().removeStartupListener(this);
  }
  
  @Override
  protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    super.onListItemClick(paramListView, paramView, paramInt, paramLong);
    Object localObject = this.groupedAdapter.getItem(paramInt);
    // Positions include group header rows, so only news items open a story.
    if (NewsFeedItem.class.isAssignableFrom(localObject.getClass())) {
      openNewsStory((NewsFeedItem)localObject);
    }
  }
  
  @Override
  protected void onPause()
  {
    // The progress indicator is turned off on pause so it does not stay visible on another tab.
    super.onPause();
    if (!this.hasItems) {
      TabControllerActivity.getInstance().updateProgress(getTabId(), false);
    }
  }
  
  @Override
  protected void onPostResume()
  {
    super.onPostResume();
    // This registers to reload ranges and refetch feeds on startup. onDestroy unregisters.
    AppManager.getInstance().addStartupListener(this);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // The progress indicator stays on until the first non-empty load.
    if (!this.hasItems) {
      TabControllerActivity.getInstance().updateProgress(getTabId(), true);
    }
    getParent().setTitle(getNewsTitle());
  }
  
  public final Map getFilterStates()
  {
    return this.filterStates;
  }
}
