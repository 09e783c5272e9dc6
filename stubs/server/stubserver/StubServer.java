/*
 * An in-memory HTTP server on the loopback address, bound to a free port, where every request goes
 * to the synchronized serve() under one catch that turns any exception into a 500. reset() runs
 * before start() and after any later call: it clears all maps and lists, reloads users from the
 * seed files, then lets each Api register its handlers again. A GET goes to the file handler with
 * the longest matching path prefix. A POST is logged in received, and its user is found by session
 * id. It is then sent to the handler for its Type, except that every type but 26 needs a known
 * session.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's API server, which can't be had: a small HTTP server on 127.0.0.1, not
 * part of the app. It answers the app's protocol (a POST of {"pridaLorApi":{"Id":…,"Message":
 * {"Type":n,…}}} to api-v1.0.php, answered with {"pridaLorApi":{"Response":{"Status":…}}}) from
 * state it keeps in memory, seeded from the data files in stubs/data, and serves files (banners,
 * PDFs, feeds) by GET. Each area of the app registers its message types in its own *Api class.
 */
public class StubServer {

	/** One area's message types and files. register() is called again after each reset. */
	public interface Api {
		void register(StubServer server);
	}

	/** Answers one message type: returns the Response object. */
	public interface Handler {
		JSONObject handle(User user, JSONObject message) throws JSONException;
	}

	/** Answers a GET: the file's bytes, or null when there is none. */
	public interface FileHandler {
		byte[] get(String path) throws Exception;
	}

	/** A user of users.json; sessionId is set by the login. */
	public static class User {
		public final String id;
		public final String name;
		public final JSONObject record;
		public String sessionId;
		public final Map<String, Object> state = new HashMap<String, Object>();

		User(JSONObject record) throws JSONException {
			this.record = record;
			this.id = record.getString("id");
			this.name = record.getString("name");
		}
	}

	private final HttpServer http;
	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	private final Map<String, FileHandler> files = new HashMap<String, FileHandler>();
	private final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
	public final List<User> users = new ArrayList<User>();
	/** The "Message" objects received, oldest first. */
	public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> {
			try {
				serve(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		reset();
		http.start();
	}

	/** Starts on a free port of 127.0.0.1. */
	public static StubServer start() throws IOException {
		return new StubServer(0);
	}

	/** The address the app's "HostStr" setting takes. */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Forgets all state and loads the seed data again. */
	public synchronized void reset() {
		handlers.clear();
		files.clear();
		data.clear();
		users.clear();
		received.clear();
		try {
			JSONArray list = data("users").getJSONArray("users");
			for (int i = 0; i < list.length(); i++)
				users.add(new User(list.getJSONObject(i)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Api[] apis = { new LoginApi(), new HomeApi(), new MembersApi(), new SendApi(), new MediaApi(),
				new NewsApi(), new AlertsApi(), new ScreensApi() };
		for (Api api : apis)
			api.register(this);
	}

	public void on(int type, Handler handler) {
		handlers.put(type, handler);
	}

	/** Serves GET requests whose path (without the leading "/") starts with the prefix. */
	public void file(String pathPrefix, FileHandler handler) {
		files.put(pathPrefix, handler);
	}

	/** The area's seed data, stubs/data/<area>.json, read once per reset. */
	public synchronized JSONObject data(String area) {
		JSONObject obj = data.get(area);
		if (obj == null) {
			try {
				String dir = System.getProperty("stubs.data", "stubs/data");
				obj = new JSONObject(new String(Files.readAllBytes(Paths.get(dir, area + ".json")), StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("stubs/data/" + area + ".json: " + e, e);
			}
			data.put(area, obj);
		}
		return obj;
	}

	public User user(String id) {
		for (User user : users)
			if (user.id.equals(id))
				return user;
		return null;
	}

	private User userBySession(String sessionId) {
		for (User user : users)
			if (user.sessionId != null && user.sessionId.equals(sessionId))
				return user;
		return null;
	}

	private synchronized void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath().substring(1);
		if (exchange.getRequestMethod().equals("GET")) {
			String prefix = null;
			for (String p : files.keySet())
				if (path.startsWith(p) && (prefix == null || p.length() > prefix.length()))
					prefix = p;
			// A GET with a query hands it on after "?" (ScreensApi's directions answer reads it)
			String query = exchange.getRequestURI().getRawQuery();
			byte[] bytes = (prefix == null) ? null : files.get(prefix).get(query == null ? path : path + "?" + query);
			if (bytes == null)
				reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				reply(exchange, 200, contentType(path), bytes);
			return;
		}
		JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		JSONObject message = request.getJSONObject("pridaLorApi").getJSONObject("Message");
		JSONObject id = request.getJSONObject("pridaLorApi").optJSONObject("Id");
		received.add(message);
		int type = message.getInt("Type");
		User user = null;
		if (type != 26 && id != null && id.optJSONObject("User") != null)
			user = userBySession(id.getJSONObject("User").optString("SessionId"));
		JSONObject response;
		Handler handler = handlers.get(type);
		if (type != 26 && user == null)
			response = new JSONObject().put("Status", 0).put("Text", "Your session has ended. Please log in again.");
		else if (handler == null)
			response = new JSONObject().put("Status", 0).put("Text", "Unknown message type " + type + ".");
		else
			response = handler.handle(user, message);
		JSONObject body = new JSONObject().put("pridaLorApi", new JSONObject().put("Response", response));
		reply(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String contentType(String path) {
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".pdf"))
			return "application/pdf";
		// A thumbnail: not image/*, which the JVM's URL.getContent() (this host's) would decode with AWT
		if (path.endsWith(".jpg"))
			return "application/octet-stream";
		if (path.endsWith(".xml") || path.endsWith(".rss"))
			return "application/rss+xml; charset=utf-8";
		return "text/html; charset=utf-8";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
