/*
 * Builds a JSON request naming one video and passes it to SendMessageTask, which posts it off the
 * UI thread and broadcasts the reply tagged with this message type. The public send calls the
 * private create, then executes the task.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the members a video can be shared with (type 37).
 */
public class VideoRecipientsMessage {

    private static JSONObject create(int videoId) {

        JSONObject videoRecipientsMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeVideoRecipients);
            // The id does not go straight into Message: it goes inside a Video object, so Message
            // holds Type and Video.
            JSONObject video = new JSONObject();
            video.put("VideoId", videoId);
            msgItems.put("Video", video);

            msgWrapper.put("Message", msgItems);
            videoRecipientsMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            // A JSONException is only printed, and send still posts the object as far as it was
            // filled.
            e.printStackTrace();
        }

        return videoRecipientsMsg;
    }

    public static void send(int videoId) {
        JSONObject msg = create(videoId);
        // The reply comes back as a broadcast carrying Constants.MsgTypeVideoRecipients, so
        // receivers match on that type.
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeVideoRecipients, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
