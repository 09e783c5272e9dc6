package com.pridalor.nm;

import nl.matshofman.saxrssreader.RssItem;

import java.util.List;

/* Compile-only skeleton: the area writes the real class. */
public interface RSSListener {
	void onNewFeed(List<List<RssItem>> rssItemsList);
}
