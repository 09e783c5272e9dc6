/*
 * Wraps a media type code in a media library request and sends it through SendMessageTask, with
 * the current activity as context.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MediasMessage {

    /**
     * Builds the type 72 media library request. MediaType is the screen's type: "1" for the menu
     * action "media", the digits of "mediaN", or the videos* codes.
     */
    private static JSONObject create(String type) {

        JSONObject mediasMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeMedias);
            // The type is put as a string, so "1" and the digits of mediaN are sent as text, not
            // numbers. A null type makes JSONObject.put drop the key.
            msgItems.put("MediaType", type);

            msgWrapper.put("Message", msgItems);
            mediasMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mediasMsg;
    }

    public static void send(String type) {

        JSONObject msg = create(type);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeMedias, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
