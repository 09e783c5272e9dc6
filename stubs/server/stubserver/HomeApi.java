package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home area of the stub server: the named web pages of message type 41 (help pages by index
 * under "VIEWHELP"), filled in with the caller's name and the page options, and the files under
 * stubs/data/files/ in the folders home.json lists (banner images, the quick PDF).
 */
public class HomeApi implements StubServer.Api {

    public void register(StubServer server) {
        final JSONObject home = server.data("home");

        server.on(41, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) {
                try {
                    String name = message.optString("PageName");
                    String html;
                    if (name.equals("VIEWHELP"))
                        html = home.getJSONObject("help").optString(String.valueOf(message.optInt("HelpIndex", -1)), null);
                    else
                        html = home.getJSONObject("pages").optString(name, null);
                    if (html == null)
                        return new JSONObject().put("Status", 0).put("Text", "There is no page " + name + ".");

                    JSONObject options = message.optJSONObject("Options");
                    if (options != null) {
                        Iterator<String> keys = options.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            html = html.replace("{" + key + "}", options.getString(key));
                        }
                    }
                    html = html.replace("{UserName}", user.name);
                    return new JSONObject().put("Status", 1).put("Html", html);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        JSONArray folders = home.optJSONArray("fileFolders");
        for (int i = 0; i < folders.length(); i++) {
            server.file(folders.optString(i), new StubServer.FileHandler() {
                public byte[] get(String path) {
                    Path file = Paths.get(System.getProperty("stubs.data", "stubs/data"), "files", path);
                    try {
                        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                    } catch (IOException e) {
                        return null;
                    }
                }
            });
        }
    }
}
