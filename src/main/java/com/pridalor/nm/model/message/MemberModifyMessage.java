/*
 * Serializes a MemberItem's editable fields into a member-modify request and sends it through
 * SendMessageTask under the usual pridaLorApi wrapper.
 */
package com.pridalor.nm.model.message;

import android.util.Log;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberModifyMessage {

    /**
     * memberItem must be non-null; memberId and role are primitives and so are always written.
     */
    public static JSONObject create(MemberItem memberItem) {

        JSONObject memberModifyMsg = new JSONObject();

        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeMemberModify);

            JSONObject member = new JSONObject();
            // One UTC formatter with the pattern yyyy-MM-dd HH:mm is built per call and used only
            // for the reminder time.
            SimpleDateFormat df = new SimpleDateFormat();
            df.applyPattern("yyyy-MM-dd HH:mm");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            member.put("MemberId", memberItem.memberId);
            member.put("FirstName", memberItem.firstName);
            member.put("LastName", memberItem.lastName);
            // Debugging statement follows
            Log.i("MemJson", "role integer is: " + String.valueOf(memberItem.role));
            member.put("Role", memberItem.role);
            // Email and Telephone are put even when null. org.json's put with a null value removes
            // the key, so a null field simply does not appear.
            member.put("Email", memberItem.email);
            // Language and Country are sent only when non-null and non-empty, so an empty string
            // is left out.
            if (memberItem.language != null && memberItem.language.length() > 0) {
                member.put("Language", memberItem.language);
            }
            if (memberItem.country != null && memberItem.country.length() > 0) {
                member.put("Country", memberItem.country);
            }
            member.put("Telephone", memberItem.telephone);
            // A reminder at 18:45 in UTC+1 is sent as 17:45; with no reminder the key is absent.
            if (memberItem.reminderScheduleDateTime != null) {
                member.put("ReminderScheduleDateTime", df.format(memberItem.reminderScheduleDateTime.getTime()));
            }

            msgItems.put("Member", member);
            msgWrapper.put("Message", msgItems);
            memberModifyMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return memberModifyMsg;
    }

    public static void send(MemberItem memberItem) {
        JSONObject msg = create(memberItem);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeMemberModify, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
