/*
 * Asks the server for a single alert, optionally marking it read or allowing a deleted one,
 * through a SendMessageTask started on the context the caller passes.
 */
package com.pridalor.nm.model.message;

import android.content.Context;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAlertMessage {

    /**
     * Builds a type 8 request for one alert. MarkRead asks the server to mark it read as it is
     * retrieved. Status 2 is sent only when a deleted alert may be retrieved too, as in
     * AlertListMessage.
     */
    private static JSONObject create(int alertIdArg, boolean markRead, boolean includeDeleted) {

        JSONObject retrieveAlertMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeRetrieveAlert);
            msgItems.put("AlertId", alertIdArg);
            // MarkRead is added only when true, and then always as 1; false leaves the key out
            // instead of sending 0.
            if (markRead) {
                msgItems.put("MarkRead", 1);
            }
            if (includeDeleted) {
                // DELETED.getValue() is 2. With markRead and includeDeleted both true for alert
                // 12, the block is {Type, AlertId: 12, MarkRead: 1, Status: 2}.
                msgItems.put("Status", Types.AlertStatusType.DELETED.getValue());
            }

            msgWrapper.put("Message", msgItems);
            retrieveAlertMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retrieveAlertMsg;
    }

    /**
     * The reply (type 8) carries the alert under "Alert" and the new UnreadCount.
     */
    public static void send(Context context, int alertIdArg, boolean markRead, boolean includeDeleted) {
        JSONObject msg = create(alertIdArg, markRead, includeDeleted);
        new SendMessageTask(context, Constants.MsgTypeRetrieveAlert, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
