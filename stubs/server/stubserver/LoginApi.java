package stubserver;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Login (26): checks the distributor id and password against users.json and answers with a
 * session, the user's name, the app menus and the banners.
 */
public class LoginApi implements StubServer.Api {

	public void register(final StubServer server) {
		server.on(26, (user, message) -> {
			StubServer.User found = server.user(message.optString("DistributorId"));
			if (found == null || !found.record.getString("password").equals(message.optString("Password")))
				return new JSONObject().put("Status", 0).put("Text", "The distributor ID or the password is not correct.");
			String sessionId = message.optString("SessionId");
			found.sessionId = sessionId.length() > 0 ? sessionId : UUID.randomUUID().toString();
			JSONObject record = found.record;
			return new JSONObject().put("Status", 1)
					.put("SessionId", found.sessionId)
					.put("UserId", found.id)
					.put("UserName", found.name)
					.put("UserSignature", record.optString("signature"))
					.put("AppMode", record.getInt("appMode"))
					.put("EnrollByServer", record.optInt("enrollByServer"))
					.put("AppMenus", record.getJSONObject("menus"))
					.put("Banners", record.optJSONArray("banners"));
		});
	}
}
