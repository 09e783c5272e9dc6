/*
 * Sends a member's notes to the server. create copies memberId and notes from a MemberItem into a
 * nested Member object, and send runs a SendMessageTask on the current activity.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberNoteMessage {

    /**
     * Builds the type 39 request carrying one member's notes, in the same Member object as the
     * type 42 update. memberItem must be non-null.
     */
    private static JSONObject create(MemberItem memberItem) {

        JSONObject memberNoteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeMemberNote);

            JSONObject member = new JSONObject();
            // Only these two fields are read; no other MemberItem field is sent.
            member.put("MemberId", memberItem.memberId);
            // When notes is null, JSONObject.put removes the key, so the Member object carries
            // only MemberId. An empty string is sent as an empty value.
            member.put("Notes", memberItem.notes);
            msgItems.put("Member", member);

            msgWrapper.put("Message", msgItems);
            memberNoteMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return memberNoteMsg;
    }

    public static void send(MemberItem memberItem) {
        JSONObject msg = create(memberItem);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeMemberNote, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
