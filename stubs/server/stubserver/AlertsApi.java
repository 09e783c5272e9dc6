package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alerts and push registration: alert list (19), status change / delete (20), one alert (8) and
 * the push registration id (6). Each user's alerts come from stubs/data/alerts.json with a Status
 * (0 unread, 1 read, 2 deleted); the banner files they name are served from stubs/data/files/.
 */
public class AlertsApi implements StubServer.Api {

	static final int UNREAD = 0, READ = 1, DELETED = 2;

	JSONObject data;

	public void register(StubServer server) {
		data = server.data("alerts");
		server.on(19, this::list);
		server.on(20, this::setStatus);
		server.on(8, this::retrieve);
		server.on(6, this::storePushData);
		server.file("alerts/", this::banner);
	}

	/** Newest first, one page, optionally only those older than BeforeAlertId. */
	JSONObject list(StubServer.User user, JSONObject message) throws JSONException {
		boolean includeDeleted = message.optInt("Status", -1) == DELETED;
		int before = message.optInt("BeforeAlertId", Integer.MAX_VALUE);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject alert : alerts(user)) {
			if (alert.getInt("AlertId") < before && (includeDeleted || alert.getInt("Status") != DELETED)) {
				found.add(alert);
			}
		}
		found.sort((a, b) -> b.optInt("AlertId") - a.optInt("AlertId"));
		int pageSize = data.getInt("PageSize");
		JSONArray page = new JSONArray();
		for (JSONObject alert : found.subList(0, Math.min(pageSize, found.size()))) {
			page.put(alert);
		}
		return ok(user).put("Alerts", page).put("MoreAlerts", found.size() > pageSize ? 1 : 0);
	}

	/** Each listed alert takes the Status given, or is deleted when none is given. */
	JSONObject setStatus(StubServer.User user, JSONObject message) throws JSONException {
		JSONArray items = message.getJSONArray("Alerts");
		for (int i = 0; i < items.length(); i++) {
			JSONObject alert = find(user, items.getJSONObject(i).getInt("AlertId"));
			if (alert == null) {
				return error("Alert " + items.getJSONObject(i).getInt("AlertId") + " was not found.");
			}
			alert.put("Status", items.getJSONObject(i).optInt("Status", DELETED));
		}
		return ok(user);
	}

	/** A deleted alert only with Status 2; MarkRead 1 marks an unread alert read. */
	JSONObject retrieve(StubServer.User user, JSONObject message) throws JSONException {
		JSONObject alert = find(user, message.getInt("AlertId"));
		if (alert == null || (alert.getInt("Status") == DELETED && message.optInt("Status", -1) != DELETED)) {
			return error("This alert is no longer available.");
		}
		if (message.optInt("MarkRead") == 1 && alert.getInt("Status") == UNREAD) {
			alert.put("Status", READ);
		}
		return ok(user).put("Alert", alert);
	}

	JSONObject storePushData(StubServer.User user, JSONObject message) throws JSONException {
		// The latest registration id (or error) is kept as the user's push address.
		user.state.put("PushData", message);
		return new JSONObject().put("Status", 1);
	}

	/** Only files some alert names as its banner. */
	byte[] banner(String path) throws IOException {
		JSONObject users = data.optJSONObject("Users");
		for (Iterator<String> ids = users.keys(); ids.hasNext();) {
			JSONArray alerts = users.optJSONArray(ids.next());
			for (int i = 0; i < alerts.length(); i++) {
				if (path.equals(alerts.optJSONObject(i).optString("BannerFilename"))) {
					return Files.readAllBytes(Paths.get(System.getProperty("stubs.data", "stubs/data"), "files", path));
				}
			}
		}
		return null;
	}

	List<JSONObject> alerts(StubServer.User user) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray alerts = data.optJSONObject("Users").optJSONArray(user.id);
		for (int i = 0; alerts != null && i < alerts.length(); i++) {
			list.add(alerts.optJSONObject(i));
		}
		return list;
	}

	JSONObject find(StubServer.User user, int alertId) {
		for (JSONObject alert : alerts(user)) {
			if (alert.optInt("AlertId") == alertId) {
				return alert;
			}
		}
		return null;
	}

	JSONObject ok(StubServer.User user) throws JSONException {
		int unread = 0;
		for (JSONObject alert : alerts(user)) {
			if (alert.optInt("Status") == UNREAD) {
				unread++;
			}
		}
		return new JSONObject().put("Status", 1).put("UnreadCount", unread);
	}

	static JSONObject error(String text) throws JSONException {
		return new JSONObject().put("Status", 0).put("Text", text);
	}
}
