/*
 * Requests the member list by building a message with just the identity block and the type, then
 * starting a SendMessageTask on the current activity.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MembersMessage {

    /**
     * Builds the type 9 request for the user's member list. It carries no other field.
     */
    private static JSONObject create() {

        JSONObject membersMsg = new JSONObject();
        // A JSONException is printed and the partly built object returned; send starts the task
        // regardless, because it does not check the result.
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeMemberList);

            msgWrapper.put("Message", msgItems);
            membersMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return membersMsg;
    }

    public static void send() {
        JSONObject msg = create();
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeMemberList, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
