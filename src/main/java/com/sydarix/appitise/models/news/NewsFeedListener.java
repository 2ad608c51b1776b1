package com.sydarix.appitise.models.news;

import java.util.List;

/**
 * Called on the feed handler's thread. The shown feeds always pass cached=false.
 */
public interface NewsFeedListener {
    void onItemsLoaded(NewsFeed feed, List items, boolean cached);
}
