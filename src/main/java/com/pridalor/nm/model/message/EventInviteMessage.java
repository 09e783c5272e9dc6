/*
 * Builds an event-invite request and sends it through SendMessageTask. The Event object names the
 * event and lists its invitees. It carries one reminder time, send method, app method and SMS flag
 * that apply to all of them.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;
import com.pridalor.nm.util.SmsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message class to send via event invite.
 * Note: If multiple invitees are invited to a single event,
 * all send methods will be the same.
 */
public class EventInviteMessage {

    /**
     * invitationItem takes precedence: when it is non-null, members is never read and may be null.
     * Otherwise members must be non-null.
     */
    private static JSONObject create(int eventIdArg, InvitationItem invitationItem, List<MemberSendItem> members, Calendar reminderScheduleDateTime, int method, int methodApp) {

        JSONObject eventInviteMsg = new JSONObject();

        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeEventInvite);


            JSONArray invitees = new JSONArray();
            // A single invitee is described by name, with Email, Telephone and Language added only
            // when non-null and non-empty.
            if (invitationItem != null) {
                JSONObject invite = new JSONObject();
                invite.put("FirstName", invitationItem.firstName);
                invite.put("LastName", invitationItem.lastName);
                if (invitationItem.email != null && invitationItem.email.length() > 0) {
                    invite.put("Email", invitationItem.email);
                }
                if (invitationItem.telephone != null && invitationItem.telephone.length() > 0) {
                    invite.put("Telephone", invitationItem.telephone);
                }
                if (invitationItem.language != null && invitationItem.language.length() > 0) {
                    invite.put("Language", invitationItem.language);
                }
                invitees.put(invite);
            } else {
                // Only members whose checked flag is set are listed, by MemberId alone. If none
                // are checked, the Invitees array is empty but is still sent.
                for (int i = 0; i < members.size(); i++ ) {
                    MemberSendItem memberSendItem = members.get(i);
                    if (!memberSendItem.checked) {
                        continue;
                    }
                    JSONObject invite = new JSONObject();
                    invite.put("MemberId", memberSendItem.memberId);
                    invitees.put(invite);
                }
            }
            JSONObject event = new JSONObject();
            event.put("EventId", eventIdArg);
            event.put("Invitees", invitees);
            // The time is written in UTC as yyyy-MM-dd HH:mm, so a Calendar at 14:30 in a UTC+2
            // zone is sent as 12:30.
            if (reminderScheduleDateTime != null) {
                // A fresh formatter is built on each call, so no formatter state is shared between
                // calls.
                SimpleDateFormat df = new SimpleDateFormat();
                df.applyPattern("yyyy-MM-dd HH:mm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                event.put("ReminderScheduleDateTime", df.format(reminderScheduleDateTime.getTime()));
            }
            /* Method 2 means the email is routed through the email
             * server: the MethodEmailServer tag is set and the
             * method sent is 0
             */
            if (method == 2)
            {
                event.put("MethodEmailServer", "1");
                method = 0;
            }
            event.put("Method", method);
            // MethodApp is omitted when 0 and is otherwise sent as given.
            if (methodApp != 0) {
                event.put("MethodApp", methodApp);
            }
            // SmsCapable is 1 or 0 according to SmsUtil.smsCapable for the current activity.
            event.put("SmsCapable", SmsUtil.smsCapable(Globals.currentActivity) ? 1 : 0);
            msgItems.put("Event", event);
            msgWrapper.put("Message", msgItems);
            eventInviteMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            // A JSONException is only printed; the partly built message is returned and sent
            // anyway.
            e.printStackTrace();
        }

        return eventInviteMsg;
    }

    public static void send(int eventIdArg, InvitationItem invitationItem, List<MemberSendItem> members, Calendar reminderScheduleDateTime, int method, int methodApp) {
        JSONObject msg = create(eventIdArg, invitationItem, members, reminderScheduleDateTime, method, methodApp);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeEventInvite, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
