/*
 * Holds one feed's settings and the titles, dates and links of its fetched articles.
 */
package com.pridalor.nm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One feed of the type 40 reply. The article lists are filled by NewsFeedView.displayFeeds in
 * parallel with its article rows.
 */
public class NewsFeedItem {
    public int newsFeedId;
    public String title;
    public String URL;
    public String titleURL;
    public int refreshIntervalInSec;
    public int displayArticlesPerFeed;
    public int displayLinesPerArticle;
    public int sequence;
    /**
     * The three lists share indexes, since entry i of each belongs to the same article, so they
     * must grow and shrink together.
     */
    public List<String> articleTitles;
    public List<String> articleDates;
    public List<String> articleURLs;

    public NewsFeedItem() {

    }

    /**
     * Zeroes the settings and creates fresh empty lists. Until init runs the lists are null, so
     * adding to them throws NullPointerException.
     */
    public void init() {
        newsFeedId = 0;
        title = "";
        URL = "";
        titleURL = "";
        refreshIntervalInSec = 0;
        displayArticlesPerFeed = 0;
        displayLinesPerArticle = 0;
        sequence = 0;
        articleTitles = new ArrayList<String>();
        articleDates = new ArrayList<String>();
        articleURLs = new ArrayList<String>();
    }
}
