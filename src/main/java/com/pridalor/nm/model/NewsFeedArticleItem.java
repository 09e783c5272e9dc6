/*
 * Holds one row shown in the news list.
 */
package com.pridalor.nm.model;

/**
 * One row of the news list: a feed's header row (isHeader, title and url of the feed) or one of
 * its articles (title, local date string and link).
 */
public class NewsFeedArticleItem {
    public String title;
    public String url;
    public String date;
    public boolean isHeader;

    public NewsFeedArticleItem() {

    }

    /**
     * Resets every field to empty or false, so a reused instance carries no stale values. The
     * no-argument constructor leaves the strings null instead.
     */
    public void init() {
        title = "";
        url = "";
        date = "";
        isHeader = false;
    }
}
