/*
 * Builds an SMS receipt request with a nested Sms object and sends it through SendMessageTask on
 * Globals.currentActivity.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;
import com.pridalor.nm.util.SmsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server how a text message went (type 60): success 1 or 0, the status code, the
 * phone number and the text.
 */
public class SmsReceiptMessage {

    /**
     * statusCode must not be null, because getValue() is called on it and the resulting
     * NullPointerException is not caught by the JSONException handler. success is sent as given,
     * without checking that it is 0 or 1.
     */
    private static JSONObject create(int success, SmsUtil.StatusCode statusCode, String phoneNumber, String text) {

        JSONObject smsReceiptMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", Constants.MsgTypeSmsReceipt);
            JSONObject sms = new JSONObject();
            sms.put("Success", success);
            sms.put("StatusCode", statusCode.getValue());
            // The phone number goes under SmsPhoneNumbers as one string, unchanged. A null number
            // or text drops its key, since JSONObject.put removes null values.
            sms.put("SmsPhoneNumbers", phoneNumber);
            sms.put("SmsText", text);
            msgItems.put("Sms", sms);

            msgWrapper.put("Message", msgItems);
            smsReceiptMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return smsReceiptMsg;
    }

    public static void send(int success, SmsUtil.StatusCode statusCode, String phoneNumber, String text) {
        JSONObject msg = create(success, statusCode, phoneNumber, text);
        new SendMessageTask(Globals.currentActivity, Constants.MsgTypeSmsReceipt, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
