/*
 * Builds and sends the alert-list request, wrapped like the other messages under pridaLorApi with
 * an Id from MessageWrapper.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertListMessage {

    private static JSONObject create(AlertItem alertItem, boolean includeDeleted, Types.AlertFilterType filter) {

        JSONObject alertListMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeAlertList);
            // The given alert's id goes out as BeforeAlertId; with null the key is left out.
            if (alertItem != null)
                msgItems.put("BeforeAlertId", alertItem.alertId);

            // A filter is sent as a one-element Alert array holding its Filter value. With null,
            // as from the three-argument send, no Alert key appears.
            if(filter != null)
            {
                JSONArray alertList = new JSONArray();
                JSONObject filterObj = new JSONObject();
                filterObj.put("Filter", filter.getValue());
                alertList.put(filterObj);
                msgItems.put("Alert", alertList);
            }
            // When includeDeleted is true, Status carries the DELETED status value; otherwise no
            // Status key is sent.
            if (includeDeleted) {
                msgItems.put("Status", Types.AlertStatusType.DELETED.getValue());
            }

            msgWrapper.put("Message", msgItems);
            alertListMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            // On a JSONException the partly built object is returned and is still sent.
            e.printStackTrace();
        }

        return alertListMsg;
    }

    public static void send(AlertItem alertItem, boolean includeDeleted) {

        JSONObject msg = create(alertItem, includeDeleted, null);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeAlertList, msg, Types.SuccessStatus.SUCCESS).execute();
    }

    public static void send(AlertItem alertItem, boolean includeDeleted, Types.AlertFilterType filter) {

        JSONObject msg = create(alertItem, includeDeleted, filter);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeAlertList, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
