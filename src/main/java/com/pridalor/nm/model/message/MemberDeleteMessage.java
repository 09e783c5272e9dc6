/*
 * Turns a list of member ids into a delete request whose Members array holds one MemberId object
 * per id, then sends it through SendMessageTask. The ids are written in list order, and duplicates
 * are sent as they are.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDeleteMessage {

    /**
     * Builds a type 63 request deleting every member whose id is given. An empty list sends an
     * empty Members array.
     */
    private static JSONObject create(List<Integer> memberIds) {

        JSONObject memberDeleteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeMemberDelete);

            JSONArray memberItems = new JSONArray();
            // A null list throws NullPointerException, which the JSONException catch does not
            // stop. A null element reaches put as an Object, so the key is removed and an empty
            // object is added to the array.
            for (Integer memberId : memberIds) {
                JSONObject memberItem = new JSONObject();
                memberItem.put("MemberId", memberId);
                memberItems.put(memberItem);
            }

            msgItems.put("Members", memberItems);

            msgWrapper.put("Message", msgItems);
            memberDeleteMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return memberDeleteMsg;
    }

    public static void send(List<Integer> memberIds) {
        JSONObject msg = create(memberIds);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeMemberDelete, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
