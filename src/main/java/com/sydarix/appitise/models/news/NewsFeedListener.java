package com.sydarix.appitise.models.news;

import java.util.List;

/**
 * Called on the feed handler's thread. With replaceAll the list is the whole set and replaces what
 * is shown; news feeds pass false, calendar feeds true.
 */
public interface NewsFeedListener {
    void onItemsLoaded(NewsFeed feed, List items, boolean replaceAll);
}
