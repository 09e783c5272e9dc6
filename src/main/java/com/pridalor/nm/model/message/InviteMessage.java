/*
 * Builds and sends an invite to one recipient, either an existing member by id or a new person by
 * name and contact details. The optional template id and custom text go at message level, while
 * the reminder time and send method sit on the recipient. The whole JSON is also written to the
 * Android log under the tag PreviewHtml.
 */
package com.pridalor.nm.model.message;

import android.util.Log;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;
import com.pridalor.nm.util.SmsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message class to send via invite.
 */
public class InviteMessage {

    public static JSONObject create(InvitationItem invitationItem, int memberId, Calendar reminderScheduleDateTime, int method, int methodApp, int templateId, CustomMsg customMsg) {

        JSONObject inviteMsg = new JSONObject();

        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeInvite);
            // Unlike the event invite, SmsCapable sits on the message itself rather than inside an
            // event object.
            msgItems.put("SmsCapable", SmsUtil.smsCapable(Globals.currentActivity) ? 1 : 0);

            JSONArray recipients = new JSONArray();
            JSONObject recipient = new JSONObject();
            // memberId -1 selects the new-person form and requires invitationItem. Any other id
            // sends MemberId only and ignores invitationItem, which may then be null.
            if (memberId == -1) {
                recipient.put("FirstName", invitationItem.firstName);
                recipient.put("LastName", invitationItem.lastName);
                if (invitationItem.email != null && invitationItem.email.length() > 0) {
                    recipient.put("Email", invitationItem.email);
                }
                if (invitationItem.telephone != null && invitationItem.telephone.length() > 0) {
                    recipient.put("Telephone", invitationItem.telephone);
                }
                if (invitationItem.language != null && invitationItem.language.length() > 0) {
                    recipient.put("Language", invitationItem.language);
                }
            } else {
                recipient.put("MemberId", memberId);
            }
            // Formatted in UTC as yyyy-MM-dd HH:mm, so a reminder at 09:00 in UTC-5 is sent as
            // 14:00.
            if (reminderScheduleDateTime != null) {
                SimpleDateFormat df = new SimpleDateFormat();
                df.applyPattern("yyyy-MM-dd HH:mm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));

                recipient.put("ReminderScheduleDateTime", df.format(reminderScheduleDateTime.getTime()));
            }
            /* Method 2 means the email is routed through the email
             * server: the MethodEmailServer tag is set and the
             * method sent is 0
             */
            if (method == 2)
            {
                recipient.put("MethodEmailServer", "1");
                method = 0;
            }
            recipient.put("Method", method);
            // MethodApp is sent only when non-zero.
            if (methodApp != 0) {
                recipient.put("MethodApp", methodApp);
            }
            // templateId -1 means no TemplateId key; any other value, including 0, is sent.
            if (templateId != -1) msgItems.put("TemplateId", templateId);
            // A custom message maps its text message, email subject and email content to the SMS,
            // Title and Body keys. A template id and a custom template can both be present.
            if (customMsg != null) {
                JSONObject customMsgJson = new JSONObject();
                customMsgJson.put("SMS", customMsg.textMsg);
                customMsgJson.put("Title", customMsg.emailSubject);
                customMsgJson.put("Body", customMsg.emailContent);
                msgItems.put("CustomTemplate", customMsgJson);
            }

            // The recipient goes into Recipients only after all its keys are set; the array always
            // holds exactly one entry.
            recipients.put(recipient);
            msgItems.put("Recipients", recipients);
            msgWrapper.put("Message", msgItems);
            inviteMsg.put("pridaLorApi", msgWrapper);
            Log.i("PreviewHtml", "The invite message is: " + inviteMsg.toString());
        } catch (JSONException e) {
            // On a JSONException the partial object is returned and sent.
            e.printStackTrace();
        }

        return inviteMsg;
    }

    public static void send(InvitationItem invitationItem, int memberId, Calendar reminderScheduleDateTime, int method, int methodApp, int template, CustomMsg customMsg) {
        JSONObject msg = create(invitationItem, memberId, reminderScheduleDateTime, method, methodApp, template, customMsg);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeInvite, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
