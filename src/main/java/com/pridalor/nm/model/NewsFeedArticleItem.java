package com.pridalor.nm.model;

/* Compile-only skeleton: the area writes the real class. */
public class NewsFeedArticleItem {
	public String title, url, date;
	public boolean isHeader;
	public void init() {}
}
