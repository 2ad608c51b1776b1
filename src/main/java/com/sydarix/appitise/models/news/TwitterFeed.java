/*
 * RSS feed whose item links are switched to the mobile Twitter host.
 */
package com.sydarix.appitise.models.news;

import com.sydarix.appitise.utils.rss.RssMessage;

public class TwitterFeed extends NewsFeed {

    public TwitterFeed() {
        super();
    }

    @Override
    protected final NewsFeedItem toItem(RssMessage message) {
        NewsFeedItem base = super.toItem(message);
        // Only link changes; uri keeps the original host.
        String alteredLink = base.getLink().replaceFirst("^http://twitter.com", "http://mobile.twitter.com");
        base.setLink(alteredLink);
        return base;
    }

}
