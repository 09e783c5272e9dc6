/*
 * Polls a set of RSS feeds on a background task and reports the parsed items through RSSListener
 * on the main looper. addNewsFeeds swaps in a new copy of the URL list, cancels any pending
 * refresh and starts a read. Each delivered read posts refreshRunnable, which reads again, so only
 * the chain for the latest list keeps going. The listener and interval are read only when a read
 * finishes, so they can be set before or after addNewsFeeds.
 */
package com.pridalor.nm.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pridalor.nm.RSSListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

/**
 * Reads the RSS of the given feed URLs in the background and hands the items to the listener on
 * the main thread, one list per URL in the order given. A feed that can't be read gives an empty
 * list. After each delivery the feeds are read again when the refresh interval has passed.
 */
public class RSSUtil
{
	RSSListener rssListener;
	/**
	 * Zero or less ends the chain after the next delivery; 300, for example, posts the next read
	 * 300000 ms later.
	 */
	int refreshIntervalInSec = 0;
	List<String> newsFeeds = new ArrayList<String>();
	/**
	 * Bound to the main looper, so refreshRunnable, and with it readFeeds, always starts on the
	 * main thread, where AsyncTask has to be started.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	Runnable refreshRunnable = new Runnable()
	{
		public void run()
		{
			readFeeds();
		}
	};

	public void setRSSListener(RSSListener listener)
	{
		rssListener = listener;
	}

	public void setRefreshIntervalInSec(int sec)
	{
		refreshIntervalInSec = sec;
	}

	/**
	 * The given URLs replace those held, and are read at once.
	 */
	public void addNewsFeeds(List<String> urls)
	{
		newsFeeds = new ArrayList<String>(urls);
		handler.removeCallbacks(refreshRunnable);
		readFeeds();
	}

	void readFeeds()
	{
		// Captured by reference: addNewsFeeds always assigns a new list, so onPostExecute can tell
		// by identity alone whether this read is stale.
		final List<String> urls = newsFeeds;
		new AsyncTask<Void, Void, List<List<RssItem>>>()
		{
			@Override
			protected List<List<RssItem>> doInBackground(Void... arg0)
			{
				List<List<RssItem>> rssItemsList = new ArrayList<List<RssItem>>();
				for(String url : urls)
				{
					// Starts empty so that a failed feed still adds one list, which keeps the i-th
					// result lined up with the i-th URL.
					List<RssItem> rssItems = new ArrayList<RssItem>();
					try {
						RssFeed rssFeed = RssReader.read(new URL(url));
						rssItems = rssFeed.getRssItems();
					} catch(Exception e)
					{
						Log.w("RSSUtil", "Unable to read " + url + ": " + e.getMessage());
					}
					rssItemsList.add(rssItems);
				}
				return rssItemsList;
			}

			@Override
			protected void onPostExecute(List<List<RssItem>> rssItemsList)
			{
				// Only the latest URLs are delivered and scheduled again.
				if(urls != newsFeeds)
					return;
				if(rssListener != null)
					rssListener.onNewFeed(rssItemsList);
				// The 1000L makes the product a long, so a large interval can't overflow int
				// milliseconds; 3000000 seconds, for example, would overflow as an int.
				if(refreshIntervalInSec > 0)
					handler.postDelayed(refreshRunnable, refreshIntervalInSec * 1000L);
			}
		}.execute();
	}
}
