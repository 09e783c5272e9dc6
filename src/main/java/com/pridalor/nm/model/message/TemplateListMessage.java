/*
 * Builds a template list request for a send type, optionally tied to a video, and starts a
 * SendMessageTask on Globals.currentActivity.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the message templates of one send type (type 44). A videoId of -1 leaves VideoId out.
 */
public class TemplateListMessage {

    private static JSONObject create(Types.SendType sendType, int videoId) {

        JSONObject templateListMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeTemplates);
            // SendType goes as its number: MEMBER 0, VIDEO 1, EVENT 2. A null sendType throws
            // NullPointerException, which the catch does not handle.
            msgItems.put("SendType", sendType.getValue());
            // Only -1 drops VideoId, so 0 and other negatives are still sent. For VIDEO with id 5
            // the block is {Type, SendType: 1, VideoId: 5}.
            if (videoId != -1) {
                msgItems.put("VideoId", videoId);
            }

            msgWrapper.put("Message", msgItems);
            templateListMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return templateListMsg;
    }

    public static void send(Types.SendType sendType, int videoId) {
        JSONObject msg = create(sendType, videoId);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeTemplates, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
