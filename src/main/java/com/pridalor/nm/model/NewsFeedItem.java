package com.pridalor.nm.model;

import java.util.List;

/* Compile-only skeleton: the area writes the real class. */
public class NewsFeedItem {
	public int newsFeedId, refreshIntervalInSec, displayArticlesPerFeed, displayLinesPerArticle, sequence;
	public String title, URL, titleURL;
	public List<String> articleTitles, articleDates, articleURLs;
	public void init() {}
}
