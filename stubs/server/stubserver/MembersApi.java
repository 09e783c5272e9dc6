package stubserver;

import org.json.JSONArray;

/* Compile-only skeleton: the members area writes the real class. */
public class MembersApi implements StubServer.Api {

	public void register(StubServer server) {
	}

	/** The user's members (seeded lazily); the send area adds invited prospects to it. */
	public static JSONArray members(StubServer server, StubServer.User user) {
		JSONArray members = (JSONArray) user.state.get("members");
		if (members == null) {
			members = new JSONArray();
			user.state.put("members", members);
		}
		return members;
	}
}
