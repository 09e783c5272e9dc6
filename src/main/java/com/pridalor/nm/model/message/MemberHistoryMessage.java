/*
 * Builds the member history request, with the member id placed directly in the Message block
 * rather than in a nested object, and sends it through SendMessageTask.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryMessage {

    /**
     * Builds the type 57 request for one member's history.
     */
    private static JSONObject create(int memberIdArg) {

        JSONObject memberHistoryMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeMemberHistory);
            // The id is sent as given, without a range check; for id 15 the Message block becomes
            // {Type, MemberId: 15}.
            msgItems.put("MemberId", memberIdArg);

            msgWrapper.put("Message", msgItems);
            memberHistoryMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return memberHistoryMsg;
    }

    /**
     * Passes Globals.currentActivity as the task context.
     */
    public static void send(int memberIdArg) {
        JSONObject msg = create(memberIdArg);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeMemberHistory, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
