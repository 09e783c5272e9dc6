package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The media library (type 72) from stubs/data/media.json: each library (the request's MediaType)
 * is a flat list of medias with a category, a country and a language; the reply groups them as
 * country -> language -> master category -> sub-category rows or direct medias, the way
 * MediaGridView reads them. The PDFs of the libraries are served as small generated files, and
 * each video's thumbnail (vi/<video id>/0.jpg, as YouTube's image host names it; the app's
 * "ThumbnailHostStr") is its placeholder picture in stubs/data/files/thumbnails.
 */
public class MediaApi implements StubServer.Api {

    public void register(final StubServer server) {
        final JSONObject data = server.data("media");
        server.on(72, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                return medias(data, user, message);
            }
        });
        server.file("files/media/", new StubServer.FileHandler() {
            public byte[] get(String path) throws Exception {
                return pdf(data, path);
            }
        });
        server.file("vi/", new StubServer.FileHandler() {
            public byte[] get(String path) throws Exception {
                // Unlike YouTube's image host, which answers vi/<video id>/0.jpg with a JPEG
                // picture of the video, this gives the bytes of a local PNG named by the id and
                // ignores the file name after it; an id with no such file gives null.
                Path file = Paths.get(System.getProperty("stubs.data", "stubs/data"), "files", "thumbnails", path.split("/")[1] + ".png");
                return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            }
        });
    }

    static JSONObject medias(JSONObject data, StubServer.User user, JSONObject message) throws JSONException {
        JSONObject reply = new JSONObject();
        String type = message.optString("MediaType", "");
        JSONArray library = data.getJSONObject("libraries").optJSONArray(type);
        if (library == null) {
            reply.put("Status", 0);
            reply.put("Text", "There is no media library \"" + type + "\".");
            return reply;
        }
        JSONArray categories = data.getJSONArray("categories");
        JSONObject tree = new JSONObject();
        // Master categories in the seed's order (the app sorts them by sequence), each with its
        // sub-category rows, then the medias filed directly under it.
        for (int c = 0; c < categories.length(); c++) {
            JSONObject master = categories.getJSONObject(c);
            if (master.getInt("masterCategoryId") != 0) {
                continue;
            }
            for (int s = 0; s < categories.length(); s++) {
                JSONObject sub = categories.getJSONObject(s);
                if (sub.getInt("masterCategoryId") == master.getInt("categoryId")) {
                    file(tree, library, master, sub);
                }
            }
            file(tree, library, master, null);
        }
        file(tree, library, null, null);

        JSONObject medias = new JSONObject();
        medias.put("Medias", tree);
        medias.put("Countries", data.getJSONObject("countries"));
        medias.put("Languages", data.getJSONArray("languages"));
        medias.put("DefaultCountry", data.getString("defaultCountry"));
        medias.put("DefaultLanguage", data.getString("defaultLanguage"));
        medias.put("CellCache", data.getInt("cellCache"));

        // The user's language list and default language: the user's own "language" in
        // users.json when it has one, else the library's default.
        JSONArray languages = new JSONArray();
        for (int i = 0; i < data.getJSONArray("languages").length(); i++) {
            JSONObject language = data.getJSONArray("languages").getJSONObject(i);
            languages.put(new JSONObject().put("abbr", language.getString("language")).put("name", language.getString("Local")));
        }
        String userLanguage = data.getString("defaultLanguage");
        if (user != null && user.record != null) {
            userLanguage = user.record.optString("language", userLanguage);
        }

        boolean profileExists = true;
        JSONArray withoutProfile = data.getJSONArray("usersWithoutProfile");
        for (int i = 0; i < withoutProfile.length(); i++) {
            if (user != null && withoutProfile.getString(i).equals(user.id)) {
                profileExists = false;
            }
        }

        reply.put("Status", 1);
        reply.put("Medias", medias);
        reply.put("ProfileExists", profileExists ? 1 : 0);
        reply.put("Languages", languages);
        reply.put("DefaultLanguage", userLanguage);
        return reply;
    }

    /**
     * Adds to tree the medias of category (sub under master; master alone for direct medias; none
     * for uncategorized medias, which go under the empty group key without a "Category").
     */
    static void file(JSONObject tree, JSONArray library, JSONObject master, JSONObject sub) throws JSONException {
        JSONObject category = sub != null ? sub : master;
        for (int i = 0; i < library.length(); i++) {
            JSONObject media = library.getJSONObject(i);
            if (category == null ? media.has("categoryId") : media.optInt("categoryId") != category.getInt("categoryId")) {
                continue;
            }
            JSONObject country = child(tree, media.getString("country"));
            JSONObject language = child(country, media.getString("language"));
            String groupKey = master == null ? "" : "c" + master.getInt("categoryId");
            JSONObject group = language.optJSONObject(groupKey);
            if (group == null) {
                group = new JSONObject();
                if (master != null) {
                    group.put("Category", master);
                }
                group.put("Medias", new JSONObject());
                language.put(groupKey, group);
            }
            JSONObject item = new JSONObject(media.toString());
            item.remove("categoryId");
            item.remove("country");
            item.remove("language");
            if (sub != null) {
                JSONObject row = child(group.getJSONObject("Medias"), "c" + sub.getInt("categoryId"));
                if (!row.has("Medias")) {
                    row.put("Category", sub);
                    row.put("Medias", new JSONArray());
                }
                row.getJSONArray("Medias").put(item);
            } else {
                group.getJSONObject("Medias").put("m" + media.getInt("mediaId"), item);
            }
        }
    }

    static JSONObject child(JSONObject parent, String key) throws JSONException {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            parent.put(key, child);
        }
        return child;
    }

    /** A one-page PDF for a media's url, or null (404) for a path no media names. */
    static byte[] pdf(JSONObject data, String path) throws JSONException {
        JSONObject libraries = data.getJSONObject("libraries");
        for (java.util.Iterator<String> keys = libraries.keys(); keys.hasNext(); ) {
            JSONArray library = libraries.getJSONArray(keys.next());
            for (int i = 0; i < library.length(); i++) {
                JSONObject media = library.getJSONObject(i);
                if (path.equals(media.optString("url"))) {
                    String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 100]>>endobj\n"
                            + "% " + media.getString("title") + "\ntrailer<</Root 1 0 R>>\n%%EOF\n";
                    return pdf.getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
