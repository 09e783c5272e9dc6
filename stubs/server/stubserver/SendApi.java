package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The send screen's server side: message templates (44) and their previews (45), the user's
 * events (11) and their invitees (33), video recipients (37), invitations (5), event invitations
 * (32) and SMS receipts (60). Seeded from stubs/data/send.json. A new person invited becomes a
 * prospect in the user's member list (MembersApi.members).
 *
 * The video templates (SendType 1) are had only through a video: the list asked with a VideoId
 * gives that video's own templates, whose TemplateId is VIDEO_TEMPLATES * VideoId + the seed's
 * TemplateId (template 201 of video 111 is 111201) and whose @VIDEO_TITLE and @VIDEO_LINK are
 * the video's title and link from stubs/data/media.json. The invitation carries no VideoId; its
 * TemplateId tells which video was shared.
 */
public class SendApi implements StubServer.Api {

    static final int VIDEO_TEMPLATES = 1000;
    /** A video's link: the app's Constants.youTubeUrl and the video's id (its thumbnailId). */
    static final String VIDEO_LINK = "http://youtu.be/";

    StubServer server;
    JSONObject data;
    /** Per user id: the user's events, each with "Invitees": {memberId: attending}. */
    Map<String, JSONArray> events = new HashMap<String, JSONArray>();

    public void register(StubServer serverArg) {
        server = serverArg;
        data = server.data("send");

        server.on(44, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                return templates(message.optInt("SendType"), message.optInt("VideoId", -1));
            }
        });
        server.on(45, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                JSONObject template = template(message.optInt("TemplateId", -1));
                if (template == null) {
                    return error("No such template.");
                }
                JSONObject row = new JSONObject();
                for (String key : new String[]{"Html", "SMS_TEXT", "EMAIL_SUBJECT", "EMAIL_TEXT"}) {
                    row.put(key, template.getString(key));
                }
                return ok().put("Template", row);
            }
        });
        server.on(11, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                JSONArray list = new JSONArray();
                JSONArray userEvents = events(user);
                for (int i = 0; i < userEvents.length(); i++) {
                    JSONObject event = userEvents.getJSONObject(i);
                    list.put(new JSONObject().put("EventId", event.getInt("EventId"))
                            .put("Title", event.getString("Title"))
                            .put("StartDateTime", event.getString("StartDateTime"))
                            .put("Location", event.getString("Location")));
                }
                return ok().put("Events", list);
            }
        });
        server.on(33, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                int eventId = message.getJSONObject("Event").optInt("EventId", -1);
                JSONObject event = event(user, eventId);
                if (event == null) {
                    return error("No such event.");
                }
                JSONArray rows = recipientRows(user);
                JSONObject invitees = event.getJSONObject("Invitees");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    row.put("Attending", invitees.optInt(row.getString("MemberId"), 0));
                }
                return ok().put("Event", new JSONObject().put("EventId", eventId).put("Members", rows));
            }
        });
        server.on(37, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                int videoId = message.getJSONObject("Video").optInt("VideoId", -1);
                return ok().put("Video", new JSONObject().put("VideoId", videoId).put("Members", recipientRows(user)));
            }
        });
        server.on(5, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                JSONObject template = template(message.optInt("TemplateId", -1));
                if (message.has("TemplateId") && template == null) {
                    return error("No such template.");
                }
                JSONObject custom = message.optJSONObject("CustomTemplate");
                String sms = custom != null ? custom.getString("SMS") : template != null ? template.getString("SMS_TEXT") : data.getString("defaultSmsText");
                String subject = custom != null ? custom.getString("Title") : template != null ? template.getString("EMAIL_SUBJECT") : data.getString("defaultEmailSubject");
                String body = custom != null ? custom.getString("Body") : template != null ? template.getString("EMAIL_TEXT") : data.getString("defaultSmsText");
                JSONObject recipient = message.getJSONArray("Recipients").getJSONObject(0);
                JSONObject about = new JSONObject().put("TemplateId", message.optInt("TemplateId", -1));
                if (template != null && template.has("VideoId")) {
                    about.put("VideoId", template.getInt("VideoId"));
                }
                return invite(user, 5, recipient, message.getJSONArray("Recipients"), sms, subject, body,
                        new HashMap<String, String>(), about);
            }
        });
        server.on(32, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                JSONObject eventMsg = message.getJSONObject("Event");
                JSONObject event = event(user, eventMsg.optInt("EventId", -1));
                if (event == null) {
                    return error("No such event.");
                }
                Map<String, String> words = new HashMap<String, String>();
                words.put("@EVENT_TITLE", event.getString("Title"));
                words.put("@EVENT_DATE", event.getString("StartDateTime"));
                words.put("@EVENT_LOCATION", event.getString("Location"));
                JSONObject reply = invite(user, 32, eventMsg, eventMsg.getJSONArray("Invitees"),
                        data.getString("eventSmsText"), data.getString("eventEmailSubject"), data.getString("eventEmailText"), words,
                        new JSONObject().put("EventId", event.getInt("EventId")));
                if (reply.getInt("Status") == 1) {
                    JSONArray invited = reply.getJSONArray("Invitations");
                    for (int i = 0; i < invited.length(); i++) {
                        String memberId = String.valueOf(invited.getJSONObject(i).getInt("MemberId"));
                        JSONObject invitees = event.getJSONObject("Invitees");
                        if (invitees.optInt(memberId, 0) == 0) {
                            invitees.put(memberId, 1);
                        }
                    }
                }
                return reply;
            }
        });
        server.on(60, new StubServer.Handler() {
            public JSONObject handle(StubServer.User user, JSONObject message) throws JSONException {
                return ok();
            }
        });
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("Status", 1);
    }

    static JSONObject error(String text) throws JSONException {
        return new JSONObject().put("Status", 0).put("Text", text);
    }

    static String now() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    /**
     * The template of the id: a seed template of the members (SendType 0), or a video's own
     * template (with "VideoId"); null for any other id.
     */
    JSONObject template(int templateId) throws JSONException {
        int videoId = templateId / VIDEO_TEMPLATES;
        JSONArray templates = data.getJSONArray("templates");
        for (int i = 0; i < templates.length(); i++) {
            JSONObject template = templates.getJSONObject(i);
            if (template.getInt("TemplateId") != templateId % VIDEO_TEMPLATES) {
                continue;
            }
            boolean forVideo = template.getInt("SendType") == 1;
            if (forVideo != (videoId > 0)) {
                return null;
            }
            return forVideo ? videoTemplate(template, videoId) : template;
        }
        return null;
    }

    /** The template as the video's own, or null when there is no such video. */
    JSONObject videoTemplate(JSONObject template, int videoId) throws JSONException {
        Map<String, String> words = videoWords(videoId);
        if (words.isEmpty()) {
            return null;
        }
        JSONObject own = new JSONObject(template.toString())
                .put("TemplateId", videoId * VIDEO_TEMPLATES + template.getInt("TemplateId")).put("VideoId", videoId);
        for (String key : new String[]{"Title", "Html", "SMS_TEXT", "EMAIL_SUBJECT", "EMAIL_TEXT"}) {
            own.put(key, fill(own.getString(key), words));
        }
        return own;
    }

    /** @VIDEO_TITLE and @VIDEO_LINK of the video in the media libraries; none for another id. */
    Map<String, String> videoWords(int videoId) throws JSONException {
        Map<String, String> words = new HashMap<String, String>();
        JSONObject libraries = server.data("media").getJSONObject("libraries");
        for (Iterator<String> keys = libraries.keys(); keys.hasNext(); ) {
            JSONArray library = libraries.getJSONArray(keys.next());
            for (int i = 0; i < library.length(); i++) {
                JSONObject media = library.getJSONObject(i);
                if (media.getInt("mediaId") == videoId && media.getString("type").equals("video")) {
                    words.put("@VIDEO_TITLE", media.getString("title"));
                    words.put("@VIDEO_LINK", VIDEO_LINK + media.getString("thumbnailId"));
                }
            }
        }
        return words;
    }

    /**
     * The templates of one send type by country and language. A country's language without
     * templates of its own gets an empty list, which the app fills from DefaultMessages (the
     * templates of country "*"). The video templates are those of the video asked for.
     */
    JSONObject templates(int sendType, int videoId) throws JSONException {
        if (sendType == 1 && videoWords(videoId).isEmpty()) {
            return error("No such video.");
        }
        JSONObject messages = new JSONObject();
        JSONObject defaults = new JSONObject();
        JSONObject countryLanguages = data.getJSONObject("countryLanguages");
        Iterator<String> countries = countryLanguages.keys();
        while (countries.hasNext()) {
            String country = countries.next();
            JSONObject byLanguage = new JSONObject();
            JSONArray languages = countryLanguages.getJSONArray(country);
            for (int i = 0; i < languages.length(); i++) {
                byLanguage.put(languages.getString(i), new JSONArray());
                defaults.put(languages.getString(i), new JSONArray());
            }
            messages.put(country, byLanguage);
        }
        JSONArray templates = data.getJSONArray("templates");
        for (int i = 0; i < templates.length(); i++) {
            JSONObject template = templates.getJSONObject(i);
            if (template.getInt("SendType") != sendType) {
                continue;
            }
            if (sendType == 1) {
                template = videoTemplate(template, videoId);
            }
            JSONObject item = new JSONObject().put("TemplateId", template.getInt("TemplateId"))
                    .put("Category", template.getString("Category")).put("Title", template.getString("Title"));
            String language = template.getString("Language");
            if (template.getString("Country").equals("*")) {
                defaults.getJSONArray(language).put(item);
            } else {
                messages.getJSONObject(template.getString("Country")).getJSONArray(language).put(item);
            }
        }
        return ok().put("Templates", new JSONObject().put("Messages", messages)
                .put("Countries", data.getJSONObject("countries")).put("Languages", data.getJSONObject("languages"))
                .put("DefaultCountry", data.getString("defaultCountry")).put("DefaultLanguage", data.getString("defaultLanguage"))
                .put("DefaultMessages", defaults));
    }

    JSONArray events(StubServer.User user) throws JSONException {
        if (!events.containsKey(user.id)) {
            JSONArray seed = data.getJSONObject("events").optJSONArray(user.id);
            events.put(user.id, seed != null ? seed : new JSONArray());
        }
        return events.get(user.id);
    }

    JSONObject event(StubServer.User user, int eventId) throws JSONException {
        JSONArray userEvents = events(user);
        for (int i = 0; i < userEvents.length(); i++) {
            if (userEvents.getJSONObject(i).getInt("EventId") == eventId) {
                return userEvents.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user's members as recipient rows (MemberId as a string, as the app parses it). */
    JSONArray recipientRows(StubServer.User user) throws JSONException {
        JSONArray members = MembersApi.members(server, user);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            JSONObject row = new JSONObject().put("MemberId", String.valueOf(member.getInt("MemberId")));
            for (String key : new String[]{"Role", "FirstName", "LastName", "Email", "Telephone", "ReminderScheduleDateTime"}) {
                row.put(key, member.opt(key));
            }
            rows.put(row);
        }
        return rows;
    }

    JSONObject member(JSONArray members, int memberId) throws JSONException {
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getInt("MemberId") == memberId) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    static String fill(String text, JSONObject member, Map<String, String> words) {
        return fill(text.replace("@FIRST_NAME", member.optString("FirstName")).replace("@LAST_NAME", member.optString("LastName")), words);
    }

    static String fill(String text, Map<String, String> words) {
        for (Map.Entry<String, String> word : words.entrySet()) {
            text = text.replace(word.getKey(), word.getValue());
        }
        return text;
    }

    /**
     * Records the invitation of each recipient (a known member by MemberId, or a new person, who
     * becomes a prospect) and answers as the chosen method needs: Method 1 gives "Sms" entries
     * (with MethodApp for a chat app), MethodEmailServer "1" sends the email here and answers a
     * Text, Method 0 with MethodApp 9-11 gives the "Email" for the phone's mail app. What the
     * method needs is checked as the app checks it: a telephone number for a text (a chat app
     * needs neither), an email address for an email. A refused invitation changes nothing. Each
     * invitation recorded (invitations) carries what the invitation is about (about's keys).
     */
    JSONObject invite(StubServer.User user, int type, JSONObject methodObj, JSONArray recipients,
                      String sms, String subject, String body, Map<String, String> words, JSONObject about) throws JSONException {
        int method = methodObj.getInt("Method");
        int methodApp = methodObj.optInt("MethodApp", 0);
        boolean emailServer = "1".equals(methodObj.optString("MethodEmailServer"));
        JSONArray members = MembersApi.members(server, user);
        int nextMemberId = 1;
        for (int j = 0; j < members.length(); j++) {
            nextMemberId = Math.max(nextMemberId, members.getJSONObject(j).getInt("MemberId") + 1);
        }
        List<JSONObject> invited = new ArrayList<JSONObject>();
        List<JSONObject> added = new ArrayList<JSONObject>();
        for (int i = 0; i < recipients.length(); i++) {
            JSONObject recipient = recipients.getJSONObject(i);
            JSONObject member;
            if (recipient.has("MemberId")) {
                member = member(members, recipient.getInt("MemberId"));
                if (member == null) {
                    return error("No such member.");
                }
            } else {
                member = new JSONObject().put("MemberId", nextMemberId++).put("Role", 2)
                        .put("FirstName", recipient.getString("FirstName")).put("LastName", recipient.getString("LastName"))
                        .put("Email", recipient.opt("Email")).put("Telephone", recipient.opt("Telephone"))
                        .put("Language", recipient.opt("Language")).put("JoinDate", now());
                added.add(member);
            }
            if (method == 1 && methodApp == 0 && member.optString("Telephone").length() == 0) {
                return error(member.getString("FirstName") + " has no telephone number.");
            }
            if (method != 1 && member.optString("Email").length() == 0) {
                return error(member.getString("FirstName") + " has no email address.");
            }
            invited.add(member);
        }

        for (JSONObject member : added) {
            members.put(member);
        }
        for (int i = 0; i < invited.size(); i++) {
            JSONObject recipient = recipients.getJSONObject(i);
            String reminder = recipient.has("ReminderScheduleDateTime") ? recipient.getString("ReminderScheduleDateTime")
                    : methodObj.optString("ReminderScheduleDateTime", null);
            if (reminder != null) {
                invited.get(i).put("ReminderScheduleDateTime", reminder);
            }
        }

        JSONObject reply = ok();
        JSONArray smsArray = new JSONArray();
        List<String> addresses = new ArrayList<String>();
        for (JSONObject member : invited) {
            if (method == 1) {
                smsArray.put(new JSONObject().put("SmsText", fill(sms, member, words))
                        .put("SmsPhoneNumbers", member.optString("Telephone")));
            } else {
                addresses.add(member.getString("Email"));
            }
        }
        JSONObject first = invited.get(0);
        if (method == 1) {
            reply.put("Sms", smsArray);
            if (methodApp != 0) {
                reply.put("MethodApp", methodApp);
            } else {
                reply.put("SmsFirstTimeMsg", data.getString("smsFirstTimeMsg"));
                reply.put("Text", "The text message is ready for " + names(invited) + ".");
            }
        } else if (emailServer) {
            reply.put("Text", "The invitation was emailed to " + names(invited) + ".");
        } else {
            reply.put("MethodApp", methodApp);
            reply.put("Email", new JSONObject().put("EmailSubject", fill(subject, first, words))
                    .put("EmailAddress", join(addresses)).put("EmailText", fill(body, first, words)));
        }

        JSONArray rows = new JSONArray();
        for (JSONObject member : invited) {
            rows.put(new JSONObject(member.toString()).put("MemberHistory", "Invited " + now()));
            JSONObject invitation = new JSONObject(about.toString()).put("Type", type)
                    .put("MemberId", member.getInt("MemberId")).put("Method", method).put("MethodApp", methodApp)
                    .put("EmailServer", emailServer).put("Text", method == 1 ? fill(sms, member, words) : fill(body, member, words));
            invitations(user).put(invitation);
        }
        reply.put("Invitations", rows);
        return reply;
    }

    /** The invitations the user made (types 5 and 32), oldest first, as the server records them. */
    public static JSONArray invitations(StubServer.User user) {
        JSONArray invitations = (JSONArray) user.state.get("invitations");
        if (invitations == null) {
            invitations = new JSONArray();
            user.state.put("invitations", invitations);
        }
        return invitations;
    }

    static String names(List<JSONObject> members) throws JSONException {
        List<String> names = new ArrayList<String>();
        for (JSONObject member : members) {
            names.add(member.getString("FirstName") + " " + member.getString("LastName"));
        }
        return join(names);
    }

    static String join(List<String> strings) {
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            sb.append(sb.length() > 0 ? ", " : "").append(s);
        }
        return sb.toString();
    }
}
