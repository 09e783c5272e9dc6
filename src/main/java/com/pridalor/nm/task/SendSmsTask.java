/*
 * Sends SMS messages listed by the server, then shows one alert. doInBackground walks the array
 * off the UI thread. onPostExecute runs on the main thread and builds the alert text from a
 * one-time message, guarded by a preference flag, followed by the server's text.
 */
package com.pridalor.nm.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pridalor.nm.R;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.util.SmsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each entry of a send reply's "Sms" array ({SmsText, SmsPhoneNumbers}) to
 * SmsUtil.sendSmsMsg off the UI thread. Afterwards the server's text is shown, preceded on the
 * very first send by firstTimeMsg.
 */
public class SendSmsTask extends AsyncTask<Void, Void, Void> {

    Activity activity;
    JSONArray smsArray;
    String firstTimeMsg;
    String text;

    public SendSmsTask(Activity activityArg, JSONArray smsArrayArg, String firstTimeMsgArg, String textArg) {
        activity = activityArg;
        smsArray = smsArrayArg;
        firstTimeMsg = firstTimeMsgArg;
        text = textArg;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Entries are sent in array order. An entry missing either field throws JSONException and
        // is skipped, and the rest are still sent.
        for (int i = 0; i < smsArray.length(); i++) {
            try {
                JSONObject smsObj = smsArray.getJSONObject(i);
                SmsUtil.sendSmsMsg(activity, smsObj.getString("SmsPhoneNumbers"), smsObj.getString("SmsText"));
            } catch (JSONException e) {
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        String msg = "";
        SharedPreferences settings = activity.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
        // The flag defaults to true, so a device that has never sent counts as a first send.
        if (settings.getBoolean("SharedPreferencesFirstTimeSendSmsStr", true)
                && firstTimeMsg != null && firstTimeMsg.length() > 0) {
            msg = firstTimeMsg;
            // The flag is cleared only when firstTimeMsg was actually shown. A first send with an
            // empty firstTimeMsg leaves it set for the next send.
            settings.edit().putBoolean("SharedPreferencesFirstTimeSendSmsStr", false).commit();
        }
        if (text != null && text.length() > 0) {
            // Both texts are joined by a blank line, so "A" and "B" show as "A\n\nB". Either text
            // on its own is shown alone.
            msg = (msg.length() > 0) ? msg + "\n\n" + text : text;
        }
        // When neither text is present, no dialog is shown.
        if (msg.length() > 0) {
            Lib.ShowSimpleAlertDialog(activity, null, msg, activity.getString(R.string.OK_LBL_TAG));
        }
    }
}
