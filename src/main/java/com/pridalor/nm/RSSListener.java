/*
 * A single-method callback; each inner list holds RssItem objects from the saxrssreader library.
 */
package com.pridalor.nm;

import java.util.List;

import nl.matshofman.saxrssreader.RssItem;

/**
 * Told by RSSUtil, on the main thread, each time the feeds are read: one list of items per feed
 * URL, in the order the URLs were given.
 */
public interface RSSListener
{
	public void onNewFeed(List<List<RssItem>> rssItemsList);
}
