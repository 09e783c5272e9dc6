/*
 * Reports the push registration result to the server from any thread. sendFromThread posts to the
 * main looper, where create builds the message and a SendMessageTask runs with the context the
 * caller passed, not Globals.currentActivity.
 */
package com.pridalor.nm.model.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataMessage {

    /**
     * Builds the type 6 request that gives the server the push registration id. A null id (on an
     * error) or a null error (on success) is left out; an empty id means server push is off.
     */
    private static JSONObject create(String regId, String error) {

        JSONObject pushDataMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypePushData);
            // With a regId of "abc" and a null error the block is {Type, RegistrationId: "abc"};
            // with both null only Type is sent.
            if (regId != null) {
                msgItems.put("RegistrationId", regId);
            }
            if (error != null) {
                msgItems.put("Error", error);
            }

            msgWrapper.put("Message", msgItems);
            pushDataMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pushDataMsg;
    }

    /**
     * The GCM callbacks run on a worker thread, and the task must be started on the main thread,
     * so the send is posted to the main looper.
     */
    public static void sendFromThread(final Context context, final String regId, final String error) {
        Handler handler = new Handler(Looper.getMainLooper());
        // create also runs inside the Runnable, so the whole message is built on the main thread
        // after the post, not at call time.
        handler.post(new Runnable() {
            public void run() {
                JSONObject msg = create(regId, error);
                new SendMessageTask(context, Constants.MsgTypePushData, msg, Types.SuccessStatus.SUCCESS).execute();
            }
        });
    }
}
