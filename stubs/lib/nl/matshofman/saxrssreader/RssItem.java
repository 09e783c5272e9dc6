// Stand-in for the saxrssreader library's RssItem, not the real library: one <item> of an RSS
// document, with the members the app calls.
package nl.matshofman.saxrssreader;

import java.util.Date;

public class RssItem {

    String title;
    String link;
    Date pubDate;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public Date getPubDate() {
        return pubDate;
    }
}
