/*
 * Builds the Id block that each message builder in this package places under pridaLorApi.Id. The
 * block describes the app, the user and the device, using Globals and Build. The class also
 * unwraps the Response object of a reply.
 */
package com.pridalor.nm.model.message;

import android.os.Build;

import com.pridalor.nm.model.Globals;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageWrapper {

    public JSONObject create() {
        return createWithOptions(null);
    }

    /**
     * With options null, as from create(), no SupportedFeatures key is added. Otherwise each
     * string becomes an element of that array, in list order.
     */
    public JSONObject createWithOptions(List<String> options) {

        JSONObject idObjs = new JSONObject();
        try {
            JSONObject appObj = new JSONObject();
            appObj.put("Type", Globals.appType);
            appObj.put("Version", Globals.appVersion);
            appObj.put("Package", Globals.appPackage);

            JSONObject userObj = new JSONObject();
            userObj.put("Id", Globals.userId);
            userObj.put("Signature", Globals.userSignature);
            userObj.put("SessionId", Globals.sessionId);
            // Language is the language code of the default locale at call time, for example en.
            userObj.put("Language", Locale.getDefault().getLanguage());

            JSONObject deviceObj = new JSONObject();
            deviceObj.put("Type", "Android");

            // Model joins the manufacturer and the model name with one space.
            String modelStr = Build.MANUFACTURER + " "
                    + Build.MODEL;
            deviceObj.put("Model", modelStr);
            deviceObj.put("OSVersion", Build.VERSION.RELEASE);

            deviceObj.put("Id", Globals.deviceId);

            idObjs.put("App", appObj);
            idObjs.put("User", userObj);
            idObjs.put("Device", deviceObj);

            if (options != null) {
                JSONArray optionsJSONArray = new JSONArray(options);
                idObjs.put("SupportedFeatures", optionsJSONArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return idObjs;
    }

    /**
     * Returns pridaLorApi.Response when both levels exist; otherwise it returns the given object
     * unchanged.
     */
    public static JSONObject getResponseObj(JSONObject obj) {
        // getJSONObject throws when a key is missing or is not an object, and the catch then falls
        // back to the input. Since obj is reassigned only after both lookups succeed, a partial
        // match also returns the input.
        try {
            obj = obj.getJSONObject("pridaLorApi")
                    .getJSONObject("Response");
        } catch (JSONException e) {
            // no response object: the message is returned as it is
        }
        return obj;
    }

}
