package nl.matshofman.saxrssreader;

import java.util.Date;

/* Compile-only skeleton: the area writes the real class. */
public class RssItem {
	public String getTitle() { return null; }
	public Date getPubDate() { return null; }
	public String getLink() { return null; }
}
