/*
 * Builds a JSON request for a named web page, with an optional help index and optional key/value
 * options, and passes it to SendMessageTask to post in the background. The reply is broadcast
 * under Constants.MsgTypeWebPage.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageMessage {

    /**
     * Builds a type 41 request for the named web page. HelpIndex is sent only for a help page
     * (index 0 or more); the options, [key, value] pairs, go as one Options object.
     */
    private static JSONObject create(String pageName, int helpIndex, ArrayList<ArrayList<String>> options) {

        JSONObject webPageMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeWebPage);
            msgItems.put("PageName", pageName);
            // The caller passes a negative index, such as -1, to leave HelpIndex out of the
            // message entirely.
            if (helpIndex >= 0)
                msgItems.put("HelpIndex", helpIndex);

            // A null list leaves out the Options key, while an empty list still sends an empty
            // Options object.
            if (options != null) {
                JSONObject optionsObj = new JSONObject();
                // Each pair must hold at least two entries, with key first. For a repeated key the
                // later pair wins, so [["a","1"],["a","2"]] sends a = "2".
                // Lib.jsonObjectToStringArray yields pairs in this shape.
                for (ArrayList<String> option : options)
                    optionsObj.put(option.get(0), option.get(1));
                msgItems.put("Options", optionsObj);
            }

            msgWrapper.put("Message", msgItems);
            webPageMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return webPageMsg;
    }

    public static void send(String pageName, int helpIndex, ArrayList<ArrayList<String>> options) {

        JSONObject msg = create(pageName, helpIndex, options);
        // Globals.currentActivity must be set here, because it is the context the task broadcasts
        // with.
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeWebPage, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
