package com.pridalor.nm.util;

import com.pridalor.nm.RSSListener;

import java.util.List;

/* Compile-only skeleton: the area writes the real class. */
public class RSSUtil {
	public void setRSSListener(RSSListener listener) {}
	public void setRefreshIntervalInSec(int sec) {}
	public void addNewsFeeds(List<String> urls) {}
}
