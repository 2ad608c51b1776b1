/*
 * Shows the news items of the app's feeds in a list grouped by date range, with an optional side
 * drawer of per-feed filters. fetchFeeds makes this activity the listener of each feed and
 * refreshes it, and each onItemsLoaded call stores that feed's items in feedItems. populateRanges
 * then puts each item into the first FeedDateRange that accepts it, and rebuildList turns the
 * non-empty ranges into groups of groupedAdapter. When the news filter is allowed, filterStates
 * maps feed names to a checked flag kept in the config manager, and applyFilters rebuilds the
 * ranges from checked feeds only. Tapping an item opens its about page, or its link, as a tab of
 * the parent TabGroupActivity.
 */
package com.sydarix.appitise.activities.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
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
  /**
   * The latest item list for each feed, replaced on every load. applyFilters builds the visible
   * list from this map, so an unchecked feed's items stay here and come back when it is checked
   * again.
   */
  private Map<NewsFeed, List> feedItems = new HashMap();
  /**
   * Ordered FeedDateRange buckets. An item goes into the first bucket that accepts it.
   */
  private List dateRanges;
  /**
   * Maps a feed name to its checked flag. It stays null until loadFilters runs, and onCreate calls
   * loadFilters only when the news filter is allowed.
   */
  private Map filterStates;
  /**
   * "Select All" first, then each feed name in feed order. The filter dialog's row indexes and
   * setFilterChecked's index refer to positions in this list.
   */
  private List filterNames;
  /**
   * Drawer offset in pixels from the previous slide event. The pre-Honeycomb animation starts from
   * it.
   */
  float lastTranslationX = 0.0F;
  
  /**
   * Holds one group per non-empty date range. getGroupView reuses convertView as the header
   * TextView when there is one.
   */
  private ListGroupedAdapter groupedAdapter = new ListGroupedAdapter()
  {
    @Override
    public final View getGroupView(ListGroup group, View convertView)
    {
      TextView header = (TextView)convertView;
      if (header == null) {
        header = (TextView)NewsActivity.this.getLayoutInflater().inflate(R.layout.news_group_header, null);
      }
      header.setText(group.getTitle());
      // The header is collapsed to zero height rather than left out, so the group still has its
      // header row.
      if (!NewsActivity.this.showGroupHeaders()) {
        header.setHeight(0);
      }
      return header;
    }
  };
  /**
   * Set by the first non-empty load. While false, onResume shows the tab's progress indicator and
   * onPause clears it.
   */
  private boolean hasItems = false;
  private DrawerLayout drawerLayout;
  ListView drawerList;
  private ArrayAdapter filterAdapter;
  
  /**
   * A JSONException while building the about page is logged and handled like having no page. The
   * story opens in the parent, so the parent must be a TabGroupActivity. Its tab is keyed by "news
   * story " plus the link.
   */
  private void openNewsStory(NewsFeedItem item)
  {
    AboutPage page = null;
    try
    {
      page = item.getAboutPage();
    }
    catch (JSONException e)
    {
      Log.e("newsActivity", "error creating news landing page", e);
    }
    Intent intent;
    if (page != null)
    {
      intent = TabActivityDispatch.intentForAboutPage(this, page);
    }
    else
    {
      // No landing page: fall back to the story's web link
      intent = new Intent(this, WebPageActivity.class);
      intent.putExtra("url", item.getLink());
    }
    ((TabGroupActivity)this.getParent()).startTabActivity("news story " + item.getLink(), intent, true, true);
  }
  
  /**
   * index is a position in filterNames, as passed by the dialog's row callback. The new state is
   * applied to the list straight away.
   */
  protected final void setFilterChecked(int index, boolean checked)
  {
    this.filterStates.put(this.filterNames.get(index), Boolean.valueOf(checked));
    applyFilters();
  }
  
  /**
   * cell must be a CheckableRelativeLayout. A feed name not yet in filterStates is shown checked
   * and recorded as checked.
   */
  protected void bindFilterCell(View cell, final String name)
  {
    Boolean checked = Boolean.valueOf(false);
    if (name.equals("Select All"))
    {
      // "Select All" is checked only when every feed is checked
      boolean allChecked = true;
      Iterator iterator = this.filterStates.values().iterator();
      while (iterator.hasNext())
      {
        if (!((Boolean)iterator.next()).booleanValue())
        {
          allChecked = false;
          break;
        }
      }
      checked = Boolean.valueOf(allChecked);
    }
    else
    {
      checked = (Boolean)this.filterStates.get(name);
      if (checked == null)
      {
        checked = Boolean.valueOf(true);
        this.filterStates.put(name, checked);
      }
    }
    ((CheckableRelativeLayout)cell).setClickable(true);
    ((CheckableRelativeLayout)cell).setChecked(checked.booleanValue());
    cell.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        NewsActivity.this.toggleFilter(v, name);
      }
    });
    ((TextView)cell.findViewById(R.id.filter_item_title)).setText(name);
  }
  
  @Override
  public void onItemsLoaded(NewsFeed feed, List items, boolean replaceAll)
  {
    // The first load that brings any items stops the tab's progress indicator, and later loads no
    // longer touch it.
    if ((!this.hasItems) && (items.size() > 0))
    {
      this.hasItems = true;
      TabControllerActivity.getInstance().updateProgress(getTabId(), false);
    }
    // Stored before the filter check, so an unchecked feed's items are still at hand when it is
    // checked again.
    this.feedItems.put(feed, items);
    // With filtering on, an incremental load from an unchecked feed changes nothing on screen. A
    // replaceAll load always goes on.
    if ((!replaceAll) && (isNewsEnabled()) && (!((Boolean)this.filterStates.get(feed.getName())).booleanValue())) {
      return;
    }
    // An incremental load first takes this feed's earlier items out of every range, so a refresh
    // does not show them twice. Items are matched by feed identity.
    if (!replaceAll)
    {
      Iterator rangeIterator = this.dateRanges.iterator();
      while (rangeIterator.hasNext()) {
        Iterator itemIterator = ((FeedDateRange)rangeIterator.next()).getItems().iterator();
        while (itemIterator.hasNext()) {
          if (((NewsFeedItem)itemIterator.next()).getFeed() == feed) {
            itemIterator.remove();
          }
        }
      }
    }
    // With filtering on, applyFilters rebuilds every range again from all checked feeds, replacing
    // what populateRanges has just added.
    populateRanges(items, replaceAll);
    applyFilters();
    // Open the story that a pending push message points to
    if ((PushNewsFeed.class.isAssignableFrom(feed.getClass())) && (AppManager.getInstance().getExtraData() != null))
    {
      JSONObject extraData = AppManager.getInstance().getExtraData();
      // extraData is cleared before the lookup, so a push message is handled only once, even when
      // no item matches or the JSON lacks the expected keys.
      AppManager.getInstance().setExtraData(null);
      try
      {
        // Expects extra data shaped as {"extra":{"pushMsgId":...}}. The first item whose URI
        // equals that id is opened.
        String pushMsgId = extraData.getJSONObject("extra").getString("pushMsgId");
        Iterator iterator = items.iterator();
        while (iterator.hasNext())
        {
          NewsFeedItem item = (NewsFeedItem)iterator.next();
          if (item.getUri().equals(pushMsgId))
          {
            openNewsStory(item);
            return;
          }
        }
        return;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Sorts items in descending natural order, the reverse of their compareTo. Subclasses may
   * override this.
   */
  protected void sortGroupItems(List items)
  {
    Collections.sort(items, Collections.reverseOrder());
  }
  
  /**
   * With replaceAll, every range is emptied first. Otherwise items are added on top of what the
   * ranges already hold. An item that no range accepts does not appear in the list.
   */
  protected void populateRanges(List items, boolean replaceAll)
  {
    if (replaceAll)
    {
      Iterator rangeIterator = this.dateRanges.iterator();
      while (rangeIterator.hasNext()) {
        ((FeedDateRange)rangeIterator.next()).getItems().clear();
      }
    }
    Iterator itemIterator = items.iterator();
    while (itemIterator.hasNext())
    {
      NewsFeedItem item = (NewsFeedItem)itemIterator.next();
      Iterator rangeIterator = this.dateRanges.iterator();
      // The empty loop body is intended: addItem runs in the condition and the loop stops at the
      // first range that accepts the item.
      while ((rangeIterator.hasNext()) && (!((FeedDateRange)rangeIterator.next()).addItem(item))) {}
    }
    rebuildList();
  }
  
  public final void setFilterStates(Map filterStates)
  {
    this.filterStates = filterStates;
  }
  
  @Override
  public boolean buildMenu(Menu menu)
  {
    // Any items an earlier build added are removed before inflating, so they are not duplicated.
    // The filter item is removed again when filtering is not allowed.
    menu.removeItem(R.id.filter_news_menu);
    menu.removeItem(R.id.tell_a_friend_menu);
    menu.removeItem(R.id.review_app_menu);
    getMenuInflater().inflate(R.menu.news_menu, menu);
    if (!isNewsEnabled()) {
      menu.removeItem(R.id.filter_news_menu);
    }
    return true;
  }
  
  @Override
  public boolean selectMenuItem(MenuItem item)
  {
    // The filter item opens or closes the drawer. Other items return false so the caller can
    // handle them.
    if (item.getItemId() == R.id.filter_news_menu)
    {
      if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
        this.drawerLayout.closeDrawer(GravityCompat.START);
      } else {
        this.drawerLayout.openDrawer(GravityCompat.START);
      }
      return true;
    }
    return false;
  }
  
  /**
   * Subclasses can hide whole ranges. By default every non-empty range is shown.
   */
  protected boolean shouldShowRange(FeedDateRange range)
  {
    return true;
  }
  
  /**
   * "Select All" sets every stored feed to the opposite of the cell's current check. For example,
   * with all feeds checked, one tap unchecks them all. Any other name flips its own flag, and a
   * missing flag counts as false, so the feed becomes checked. The drawer is then redrawn and the
   * states are saved before the list is filtered again.
   */
  protected final void toggleFilter(View cell, String name)
  {
    if (name.equals("Select All"))
    {
      Boolean newState = Boolean.valueOf(!((Checkable)cell).isChecked());
      Iterator iterator = this.filterStates.keySet().iterator();
      while (iterator.hasNext()) {
        this.filterStates.put((String)iterator.next(), newState);
      }
    }
    else
    {
      Boolean state = (Boolean)this.filterStates.get(name);
      if (state == null) {
        state = Boolean.valueOf(false);
      }
      this.filterStates.put(name, Boolean.valueOf(!state.booleanValue()));
    }
    refreshFilterList();
    AppManager.getInstance().getConfigManager().save();
    applyFilters();
  }
  
  public final void setDateRanges(List dateRanges)
  {
    this.dateRanges = dateRanges;
  }
  
  /**
   * Reads the stored selection, or starts empty. Every current feed is listed and defaults to
   * checked when it has no stored flag. Names of feeds that no longer exist stay in the map.
   */
  protected void loadFilters()
  {
    this.filterStates = AppManager.getInstance().getConfigManager().getSelectedNewsFeeds();
    if (this.filterStates == null) {
      this.filterStates = new HashMap();
    }
    this.filterNames = new ArrayList();
    this.filterNames.add("Select All");
    Iterator iterator = AppManager.getInstance().getNewsFeeds().iterator();
    while (iterator.hasNext())
    {
      NewsFeed feed = (NewsFeed)iterator.next();
      this.filterNames.add(feed.getName());
      if (!this.filterStates.containsKey(feed.getName())) {
        this.filterStates.put(feed.getName(), Boolean.valueOf(true));
      }
    }
    refreshFilterList();
  }
  
  public final void setFilterNames(List filterNames)
  {
    this.filterNames = filterNames;
  }
  
  /**
   * Replaces the ranges with fresh ones, dropping any items already sorted into the old ones.
   */
  protected void loadDateRanges()
  {
    this.dateRanges = FeedDateRange.getPastRanges();
  }
  
  /**
   * Needs filterNames, so loadFilters must run first, as it does in onCreate.
   */
  protected final void setupDrawer()
  {
    this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
    this.drawerList = ((ListView)findViewById(R.id.drawer_list));
    final ViewGroup content = (ViewGroup)findViewById(R.id.content_layout);
    this.drawerLayout.setDrawerListener(new ActionBarDrawerToggle(this, this.drawerLayout, R.drawable.hamburger, R.string.abc_action_bar_home_description, R.string.abc_action_bar_home_description)
    {
      // Slides the content along with the drawer
      @Override
      @SuppressLint({"NewApi"})
      public void onDrawerSlide(View view, float slideOffset)
      {
        // slideOffset runs from 0 to 1. For example, a 300 px drawer half open moves the content
        // 150 px.
        float translationX = slideOffset * NewsActivity.this.drawerList.getWidth();
        // Before Honeycomb there is no setTranslationX. A zero-length animation that keeps its end
        // state moves the content from the last offset to the new one instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
          content.setTranslationX(translationX);
          return;
        }
        TranslateAnimation animation = new TranslateAnimation(NewsActivity.this.lastTranslationX, translationX, 0.0F, 0.0F);
        animation.setDuration(0L);
        animation.setFillAfter(true);
        content.startAnimation(animation);
        NewsActivity.this.lastTranslationX = translationX;
      }
    });
    // refreshFilterList clears this adapter and refills it from filterNames, so the adapter is
    // given its own copy of that list.
    CustomArrayListAdapter adapter = new CustomArrayListAdapter(this, R.layout.news_filter_cell, new ArrayList(this.filterNames));
    adapter.setViewBinder(new CustomArrayListAdapter.BaseViewBinder(adapter)
    {
      // Every row is enabled, so the "Select All" row can be tapped like the feed rows.
      @Override
      public final boolean areAllItemsEnabled()
      {
        return true;
      }
      
      @Override
      public final boolean isEnabled(Object item)
      {
        return true;
      }
      
      @Override
      public final boolean bindView(View view, Object item)
      {
        NewsActivity.this.bindFilterCell(view, (String)item);
        return true;
      }
    });
    this.filterAdapter = adapter;
    this.drawerList.setAdapter(adapter);
    // Check state comes from filterStates in bindFilterCell, not from the list's selection.
    this.drawerList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    this.drawerList.setChoiceMode(ListView.CHOICE_MODE_NONE);
    this.drawerList.setClickable(true);
  }
  
  /**
   * The listener is set before refresh, so the results reach onItemsLoaded.
   */
  protected void fetchFeeds()
  {
    Iterator iterator = AppManager.getInstance().getNewsFeeds().iterator();
    while (iterator.hasNext())
    {
      NewsFeed feed = (NewsFeed)iterator.next();
      feed.setListener(this);
      feed.refresh();
    }
  }
  
  /**
   * Does nothing before setupDrawer has run or when filtering is not allowed. The refill rebinds
   * every cell, which works out the "Select All" check again.
   */
  protected final void refreshFilterList()
  {
    if ((!isNewsEnabled()) || (this.filterAdapter == null)) {
      return;
    }
    this.filterAdapter.clear();
    Iterator iterator = this.filterNames.iterator();
    while (iterator.hasNext())
    {
      String name = (String)iterator.next();
      this.filterAdapter.add(name);
    }
    this.filterAdapter.notifyDataSetChanged();
  }
  
  protected boolean showGroupHeaders()
  {
    return true;
  }
  
  /**
   * Rebuilds every group from scratch and sorts each range's items in place. A range holding one
   * item is labelled with that item's weekday instead of the range label.
   */
  protected final void rebuildList()
  {
    this.groupedAdapter.clearGroups();
    Iterator iterator = this.dateRanges.iterator();
    while (iterator.hasNext())
    {
      FeedDateRange range = (FeedDateRange)iterator.next();
      if ((shouldShowRange(range)) && (!range.getItems().isEmpty()))
      {
        sortGroupItems(range.getItems());
        String label = range.getLabel();
        if (range.getItems().size() == 1) {
          label = FeedDateRange.formatWeekday(((NewsFeedItem)range.getItems().get(0)).getPubDate());
        }
        CustomArrayListAdapter adapter = new CustomArrayListAdapter(this, R.layout.news_item, range.getItems());
        adapter.setViewBinder(new CustomArrayListAdapter.BaseViewBinder(adapter)
        {
          @Override
          public final boolean bindView(View view, Object object)
          {
            NewsFeedItem item = (NewsFeedItem)object;
            WrappingTextCell cell = (WrappingTextCell)view;
            cell.reset();
            // Text width is the screen width less 70 dp. For example, if 70 dp is 140 px on a 720
            // px wide screen, the text gets 580 px.
            int width = NewsActivity.this.getWindowManager().getDefaultDisplay().getWidth() - AppManager.getInstance().dpToPx(70.0F);
            cell.setText(item.getFeed().buildItemText(cell, width, item));
            if (item.getImage() != null) {
              // mutate gives this cell its own drawable state, so changes made here do not reach
              // other users of the same drawable.
              cell.setImageDrawable(item.getImage().mutate());
            }
            if (item.getThumbUrl() != null) {
              cell.setImage(item.getThumbUrl());
            }
            cell.invalidate();
            return true;
          }
        });
        this.groupedAdapter.addGroup(label, adapter);
      }
    }
    // Setting the adapter again makes the list show the new groups.
    getListView().setAdapter(this.groupedAdapter);
  }
  
  /**
   * Called through the startup listener added in onPostResume. It starts from fresh ranges and
   * then refetches every feed.
   */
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
  
  /**
   * Before filterStates is loaded, every feed's items are shown. Otherwise only feeds whose flag
   * is true are shown, so every loaded feed's name must already have a flag, which loadFilters
   * provides. Each pass also stores the states in the config manager and saves them.
   */
  protected void applyFilters()
  {
    if (!isNewsEnabled()) {
      return;
    }
    ArrayList visibleItems = new ArrayList();
    if (this.filterStates != null)
    {
      Iterator iterator = this.feedItems.keySet().iterator();
      while (iterator.hasNext())
      {
        NewsFeed feed = (NewsFeed)iterator.next();
        if (((Boolean)this.filterStates.get(feed.getName())).booleanValue()) {
          visibleItems.addAll(this.feedItems.get(feed));
        }
      }
      AppManager.getInstance().getConfigManager().setSelectedNewsFeeds(this.filterStates);
      AppManager.getInstance().getConfigManager().save();
    }
    else
    {
      Iterator iterator = this.feedItems.values().iterator();
      while (iterator.hasNext()) {
        visibleItems.addAll((List)iterator.next());
      }
    }
    populateRanges(visibleItems, true);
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
  
  /**
   * Also the key for the tab's progress indicator.
   */
  protected String getTabId()
  {
    return "news";
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The empty grouped adapter is attached before any feed can report. Ranges must exist before
    // fetchFeeds, because loads are sorted into them.
    super.onCreate(savedInstanceState);
    setLayoutResource(R.layout.news_layout);
    getListView().setAdapter(this.groupedAdapter);
    loadDateRanges();
    if (isNewsEnabled())
    {
      loadFilters();
      setupDrawer();
    }
    fetchFeeds();
  }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    AlertDialog filterDialog = null;
    // Feed filter selection dialog
    if (id == 100001)
    {
      // The dialog is built on the parent activity and owned by it. Row i shows filterNames entry
      // i, checked only when its stored flag is TRUE. Each tap is applied at once through
      // setFilterChecked, and OK only closes the dialog.
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
      boolean[] checked = new boolean[this.filterNames.size()];
      int i = 0;
      Iterator iterator = this.filterNames.iterator();
      while (iterator.hasNext())
      {
        String name = (String)iterator.next();
        checked[i] = Boolean.TRUE.equals(this.filterStates.get(name));
        i++;
      }
      builder.setTitle(R.string.news_filter_title).setMultiChoiceItems((CharSequence[])this.filterNames.toArray(new String[this.filterNames.size()]), checked, new DialogInterface.OnMultiChoiceClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked)
        {
          NewsActivity.this.setFilterChecked(which, isChecked);
        }
      }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
      });
      filterDialog = builder.create();
      filterDialog.setOwnerActivity(this.getParent());
    }
    return filterDialog;
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Pairs with the registration made in onPostResume.
    AppManager.getInstance().removeStartupListener(this);
  }
  
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    super.onListItemClick(listView, view, position, id);
    // Positions count group header rows too, so only NewsFeedItem rows open a story.
    Object item = this.groupedAdapter.getItem(position);
    if (NewsFeedItem.class.isAssignableFrom(item.getClass())) {
      openNewsStory((NewsFeedItem)item);
    }
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // If nothing has loaded yet, the tab's spinner is cleared while this activity is paused, and
    // onResume shows it again.
    if (!this.hasItems) {
      TabControllerActivity.getInstance().updateProgress(getTabId(), false);
    }
  }
  
  @Override
  protected void onPostResume()
  {
    super.onPostResume();
    AppManager.getInstance().addStartupListener(this);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (!this.hasItems) {
      TabControllerActivity.getInstance().updateProgress(getTabId(), true);
    }
    // The title goes on the parent activity, which shows it above the tab.
    getParent().setTitle(getNewsTitle());
  }
  
  public final Map getFilterStates()
  {
    return this.filterStates;
  }
}
