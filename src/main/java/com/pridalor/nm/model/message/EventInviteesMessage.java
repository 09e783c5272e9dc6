/*
 * Builds a JSON request for one event's invitees and starts a SendMessageTask for it. The body
 * nests an Id block from MessageWrapper and a Message block holding the type and an Event object
 * with EventId.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the members who can be invited to an event, with their attending state (type 33).
 */
public class EventInviteesMessage {

    /**
     * On a JSONException the stack trace is printed and the partly built object is returned, which
     * may lack the top-level wrapper key.
     */
    private static JSONObject create(int eventId) {

        JSONObject eventInviteesMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeEventInvitees);
            JSONObject event = new JSONObject();
            event.put("EventId", eventId);
            msgItems.put("Event", event);

            msgWrapper.put("Message", msgItems);
            eventInviteesMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventInviteesMsg;
    }

    public static void send(int eventId) {
        JSONObject msg = create(eventId);
        // Passes Globals.currentActivity as the task context, whatever it holds at call time.
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeEventInvitees, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
