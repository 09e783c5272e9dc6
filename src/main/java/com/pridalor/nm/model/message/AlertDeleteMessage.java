/*
 * Builds alert-delete request JSON and hands it to a SendMessageTask run against the current
 * activity. Each builder nests, under pridaLorApi, an Id object from MessageWrapper and a Message
 * object of the alert-delete type holding an Alerts array. The send overloads differ only in what
 * goes into that array.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertDeleteMessage {

    /**
     * Puts a single entry holding only AlertId. On a JSONException the error is printed and the
     * object built so far is returned, which may lack the pridaLorApi key.
     */
    private static JSONObject create(int alertIdArg) {

        JSONObject alertDeleteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeAlertDelete);

            JSONArray alertItems = new JSONArray();
            JSONObject alertItem = new JSONObject();
            alertItem.put("AlertId", alertIdArg);
            alertItems.put(alertItem);

            msgItems.put("Alerts", alertItems);

            msgWrapper.put("Message", msgItems);
            alertDeleteMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return alertDeleteMsg;
    }

    /**
     * Sends a delete for one alert id, with no status.
     */
    public static void send(int alertIdArg) {
        JSONObject msg = create(alertIdArg);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeAlertDelete, msg, Types.SuccessStatus.SUCCESS).execute();
    }

    /**
     * Adds one entry per alert with its AlertId and the numeric value of its status; an empty list
     * yields an empty Alerts array.
     */
    private static JSONObject create(List<AlertItem> alerts) {

        JSONObject alertDeleteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeAlertDelete);

            JSONArray alertItems = new JSONArray();

            for(AlertItem alert : alerts)
            {
                JSONObject alertItem = new JSONObject();
                alertItem.put("AlertId", alert.alertId);
                alertItem.put("Status", alert.status.getValue());

                alertItems.put(alertItem);
            }

            msgItems.put("Alerts", alertItems);

            msgWrapper.put("Message", msgItems);
            alertDeleteMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return alertDeleteMsg;
    }

    public static void send(List<AlertItem> alerts) {
        JSONObject msg = create(alerts);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeAlertDelete, msg, Types.SuccessStatus.SUCCESS).execute();
    }

    /**
     * Wraps the alert in a one-element list, so unlike send(int) the entry also carries Status.
     */
    public static void send(AlertItem alert) {

        List<AlertItem> alerts = new ArrayList<>();
        alerts.add(alert);

        JSONObject msg = create(alerts);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeAlertDelete, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
