package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News: type 40 lists the feeds of stubs/data/news.json ("feeds") by Sequence, each URL pointing at
 * this server. The server then serves each feed's RSS document (its "Path"), a page per feed title
 * (news/feed/<id>.html) and a page per article (news/article/<id>/<index>.html), all built from
 * the same data at request time, so a change to server.data("news") shows in the next read.
 */
public class NewsApi implements StubServer.Api {

    StubServer server;

    public void register(final StubServer server) {
        this.server = server;
        server.on(40, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) {
                try {
                    JSONArray newsfeeds = new JSONArray();
                    for (JSONObject feed : feedsBySequence()) {
                        JSONObject row = new JSONObject();
                        row.put("NewsFeedId", feed.getInt("NewsFeedId"));
                        row.put("Title", feed.getString("Title"));
                        row.put("URL", server.base() + feed.getString("Path"));
                        row.put("TitleURL", server.base() + "news/feed/" + feed.getInt("NewsFeedId") + ".html");
                        row.put("RefreshIntervalInSec", feed.getInt("RefreshIntervalInSec"));
                        row.put("DisplayArticlesPerFeed", feed.getInt("DisplayArticlesPerFeed"));
                        row.put("DisplayLinesPerArticle", feed.getInt("DisplayLinesPerArticle"));
                        row.put("Sequence", feed.getInt("Sequence"));
                        newsfeeds.put(row);
                    }
                    JSONObject response = new JSONObject();
                    response.put("Status", 1);
                    response.put("Newsfeeds", newsfeeds);
                    return response;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        server.file("news/", new StubServer.FileHandler() {
            public byte[] get(String path) {
                try {
                    String text = page(path.startsWith("/") ? path.substring(1) : path);
                    return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    List<JSONObject> feedsBySequence() throws JSONException {
        JSONArray feeds = server.data("news").getJSONArray("feeds");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < feeds.length(); i++) {
            list.add(feeds.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("Sequence") - b.optInt("Sequence");
            }
        });
        return list;
    }

    /** The document at this path, or null when none is there. */
    String page(String path) throws JSONException {
        for (JSONObject feed : feedsBySequence()) {
            int id = feed.getInt("NewsFeedId");
            JSONArray items = feed.getJSONArray("Items");
            if (path.equals(feed.getString("Path"))) {
                return rss(feed);
            }
            if (path.equals("news/feed/" + id + ".html")) {
                StringBuilder html = new StringBuilder("<html><body><h1>" + escape(feed.getString("Title")) + "</h1><ul>");
                for (int i = 0; i < items.length(); i++) {
                    html.append("<li>").append(escape(items.getJSONObject(i).getString("Title"))).append("</li>");
                }
                return html.append("</ul></body></html>").toString();
            }
            for (int i = 0; i < items.length(); i++) {
                if (path.equals(articlePath(id, i))) {
                    JSONObject item = items.getJSONObject(i);
                    return "<html><body><h1>" + escape(item.getString("Title")) + "</h1><p>"
                            + escape(item.optString("Text")) + "</p></body></html>";
                }
            }
        }
        return null;
    }

    String rss(JSONObject feed) throws JSONException {
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat rssFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        rssFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        int id = feed.getInt("NewsFeedId");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        xml.append("<title>").append(escape(feed.getString("Title"))).append("</title>");
        xml.append("<link>").append(server.base()).append("news/feed/").append(id).append(".html</link>");
        JSONArray items = feed.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String pubDate;
            try {
                pubDate = rssFormat.format(serverFormat.parse(item.getString("PubDate")));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            xml.append("<item><title>").append(escape(item.getString("Title"))).append("</title>")
                    .append("<link>").append(server.base()).append(articlePath(id, i)).append("</link>")
                    .append("<description>").append(escape(item.optString("Text"))).append("</description>")
                    .append("<pubDate>").append(pubDate).append("</pubDate></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    static String articlePath(int feedId, int index) {
        return "news/article/" + feedId + "/" + index + ".html";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
