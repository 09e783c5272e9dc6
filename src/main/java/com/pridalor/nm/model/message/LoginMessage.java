/*
 * Builds and sends the login request. It carries the distributor id, password, session id and app
 * mode, plus the installed-app list when a session id is present.
 */
package com.pridalor.nm.model.message;

import android.content.Context;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;
import com.pridalor.nm.util.Lib;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMessage {

    public static JSONObject create(Context context, String distId, String password, String newSessionId) {

        JSONObject loginMsg = new JSONObject();

        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeLogin);

            // Null arguments become empty strings because org.json's put drops a key whose value
            // is null. This keeps all three keys in the message.
            if (distId == null) {
                distId = "";
            }
            if (password == null) {
                password = "";
            }
            if (newSessionId == null) {
                newSessionId = "";
            }

            msgItems.put("DistributorId", distId);
            msgItems.put("Password", password);
            msgItems.put("SessionId", newSessionId);
            msgItems.put("AppMode", Globals.appMode.getValue());

            // The app list is fetched from context only for a non-empty session id, and added only
            // when Lib returns non-null. An empty or null session id therefore sends no
            // InstalledApp.
            if (newSessionId != null && newSessionId.length() > 0) {
                String apps = Lib.getInstalledApps(context);
                if (apps != null) {
                    msgItems.put("InstalledApp", apps);
                }
            }

            msgWrapper.put("Message", msgItems);
            loginMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginMsg;
    }

    /**
     * @param distId  DISTRIBUTOR ID
     */
    public static void send(Context context, String distId, String password, String sessionId) {
        // context feeds the installed-app lookup, while the task itself runs against
        // Globals.currentActivity.
        JSONObject msg = create(context, distId, password, sessionId);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeLogin, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
