// Stand-in for the saxrssreader library's RssReader, not the real library: reads an RSS 2.0
// document from a URL with the platform's SAX parser. Of each <item> it keeps title, link and
// pubDate (RFC 822, null when it can't be parsed).
package nl.matshofman.saxrssreader;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RssReader {

    public static RssFeed read(URL url) throws Exception {
        InputStream in = url.openStream();
        try {
            final RssFeed feed = new RssFeed();
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                RssItem item;
                StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if (qName.equals("item")) {
                        item = new RssItem();
                    }
                    text.setLength(0);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    // Elements outside any item are dropped here, while saxrssreader also fills
                    // the feed's own title, link and description from the channel.
                    if (item == null) {
                        return;
                    }
                    String value = text.toString().trim();
                    if (qName.equals("item")) {
                        feed.rssItems.add(item);
                        item = null;
                    } else if (qName.equals("title")) {
                        item.title = value;
                    } else if (qName.equals("link")) {
                        item.link = value;
                    } else if (qName.equals("pubDate")) {
                        try {
                            item.pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(value);
                        } catch (ParseException e) {
                            item.pubDate = null;
                        }
                    }
                }
            });
            return feed;
        } finally {
            in.close();
        }
    }
}
