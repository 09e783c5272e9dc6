package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members screen's messages: the member list (9), a member's history (57), the member
 * update (42), the notes (39) and the delete (63). Each user's members live in user.state under
 * "members", seeded from members.json on first use; the history a member's row shows is the
 * newest entry of its "MemberHistories".
 */
public class MembersApi implements StubServer.Api {

    public void register(final StubServer server) {
        server.on(9, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                JSONObject seed = server.data("members");
                JSONArray rows = new JSONArray();
                JSONArray members = members(server, user);
                for (int i = 0; i < members.length(); i++) {
                    rows.put(row(members.getJSONObject(i)));
                }
                JSONObject reply = status(1, null);
                reply.put("Members", rows);
                JSONObject settings = seed.getJSONObject("users").optJSONObject(user.id);
                if (settings != null) {
                    for (String key : new String[] { "RemindersEnabled", "ProfileExists", "MemberAllowEditType" }) {
                        reply.put(key, settings.getInt(key));
                    }
                }
                reply.put("Languages", seed.getJSONArray("Languages"));
                reply.put("DefaultLanguage", seed.getJSONObject("DefaultLanguage"));
                reply.put("Countries", seed.getJSONObject("Countries"));
                return reply;
            }
        });

        server.on(57, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                JSONObject member = find(members(server, user), message.getInt("MemberId"));
                if (member == null) {
                    return status(0, "This member is no longer in your list.");
                }
                JSONObject reply = status(1, null);
                reply.put("MemberHistories", histories(member));
                return reply;
            }
        });

        server.on(42, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                JSONObject change = message.getJSONObject("Member");
                JSONObject member = find(members(server, user), change.getInt("MemberId"));
                if (member == null) {
                    return status(0, "This member is no longer in your list.");
                }
                // Email, Telephone and the reminder are left out of the message when empty, so a
                // missing key clears the stored value; Language and Country are kept.
                for (String key : new String[] { "FirstName", "LastName", "Role", "Email", "Telephone", "ReminderScheduleDateTime" }) {
                    member.put(key, change.opt(key));
                }
                for (String key : new String[] { "Language", "Country" }) {
                    if (change.has(key)) {
                        member.put(key, change.get(key));
                    }
                }
                return status(1, member.optString("FirstName") + " " + member.optString("LastName") + " was saved.");
            }
        });

        server.on(39, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                JSONObject change = message.getJSONObject("Member");
                JSONObject member = find(members(server, user), change.getInt("MemberId"));
                if (member == null) {
                    return status(0, "This member is no longer in your list.");
                }
                member.put("Notes", change.opt("Notes"));
                return status(1, null);
            }
        });

        server.on(63, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                JSONArray members = members(server, user);
                JSONArray gone = message.getJSONArray("Members");
                for (int i = 0; i < gone.length(); i++) {
                    int memberId = gone.getJSONObject(i).getInt("MemberId");
                    for (int j = members.length() - 1; j >= 0; j--) {
                        if (members.getJSONObject(j).optInt("MemberId") == memberId) {
                            members.remove(j);
                        }
                    }
                }
                return status(1, null);
            }
        });
    }

    /**
     * The user's member list (a JSONArray of member rows kept in user.state "members"), copied
     * from the seed on first use; a user without seed members starts with none. Other areas add
     * members to it.
     */
    public static JSONArray members(StubServer server, StubServer.User user) {
        JSONArray members = (JSONArray) user.state.get("members");
        if (members == null) {
            try {
                JSONObject seed = server.data("members").getJSONObject("users").optJSONObject(user.id);
                members = seed == null ? new JSONArray() : new JSONArray(seed.getJSONArray("members").toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            user.state.put("members", members);
        }
        return members;
    }

    static JSONObject find(JSONArray members, int memberId) throws JSONException {
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).optInt("MemberId") == memberId) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONArray histories(JSONObject member) {
        JSONArray histories = member.optJSONArray("MemberHistories");
        return histories == null ? new JSONArray() : histories;
    }

    /** The member as the list sends it: without its histories, with the newest one's date and text. */
    static JSONObject row(JSONObject member) throws JSONException {
        JSONObject row = new JSONObject(member.toString());
        row.remove("MemberHistories");
        JSONArray histories = histories(member);
        if (histories.length() == 0) {
            row.put("MemberHistoryDate", "0000-00-00 00:00");
        } else {
            JSONObject last = histories.getJSONObject(histories.length() - 1);
            row.put("MemberHistoryDate", last.getString("Date"));
            row.put("MemberHistoryText", last.getString("Message"));
        }
        return row;
    }

    static JSONObject status(int status, String text) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("Status", status);
        if (text != null) {
            reply.put("Text", text);
        }
        return reply;
    }
}
