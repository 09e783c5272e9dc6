/*
 * Requests the news feed list. create assembles the wrapper from the MessageWrapper Id block and a
 * Message block holding only the type, and send passes it to a new SendMessageTask.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedMessage {

    /**
     * Builds the type 40 news feed list request: the identity block and the type, nothing else.
     */
    private static JSONObject create() {

        JSONObject newsFeedMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeNewsFeedMessage);

            msgWrapper.put("Message", msgItems);
            newsFeedMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            // Errors only print a stack trace, so send may start a task with a partial object.
            e.printStackTrace();
        }

        return newsFeedMsg;
    }

    public static void send() {

        JSONObject msg = create();
        // The same type constant goes to the task and into the body, so the two always match.
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeNewsFeedMessage, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
