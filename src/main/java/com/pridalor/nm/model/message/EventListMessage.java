/*
 * Builds the event list request, which holds only the Id block and the message type, and hands it
 * to a SendMessageTask.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the user's events (type 11).
 */
public class EventListMessage {

    /**
     * A JSONException is only printed; the returned object then holds whatever was put before the
     * failure.
     */
    private static JSONObject create() {

        JSONObject eventListMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeEventList);

            msgWrapper.put("Message", msgItems);
            eventListMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventListMsg;
    }

    /**
     * Each call builds a fresh message and starts its own task.
     */
    public static void send() {
        JSONObject msg = create();
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeEventList, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
