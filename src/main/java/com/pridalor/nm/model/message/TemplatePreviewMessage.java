/*
 * Builds a JSON request for one template's preview and passes it to SendMessageTask, which posts
 * it in the background and broadcasts the reply under the same message type. Only send is public,
 * and create is its first step.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for one template's preview (type 45): its HTML and its text, subject and email body.
 */
public class TemplatePreviewMessage {

    private static JSONObject create(int templateId, String userId) {

        // The request nests two levels deep: the outer object holds, under pridaLorApi, an Id from
        // a new MessageWrapper and a Message with the fields.
        JSONObject templatePreviewMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeTemplatePreview);
            msgItems.put("TemplateId", templateId);
            msgItems.put("UserId", userId);

            msgWrapper.put("Message", msgItems);
            templatePreviewMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            // A JSONException is only printed, so send still posts whatever the object holds by
            // then.
            e.printStackTrace();
        }

        return templatePreviewMsg;
    }

    public static void send(int templateId, String userId) {
        JSONObject msg = create(templateId, userId);
        // Globals.currentActivity becomes the task's broadcast context, so it must be set before
        // send is called.
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeTemplatePreview, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
