// Stand-in for the saxrssreader library's RssFeed, not the real library: the items of one RSS
// document, in document order.
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

public class RssFeed {

    ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
