/*
 * Handles an SMS request by opening the device's messaging app with the number and text filled in
 * through ACTION_SENDTO. The outcome goes to SmsReceiptMessage.send as 1 or 0 plus a StatusCode,
 * and failures show alert dialogs on Globals.currentActivity. Each call also registers receivers
 * for the SMS_SENT and SMS_DELIVERED broadcasts. The sent receiver reports its result once and
 * then unregisters itself, while the delivery receiver takes no action. Success is reported as
 * soon as the messaging app starts.
 */
package com.pridalor.nm.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.message.SmsReceiptMessage;

public class SmsUtil {

	/**
	 * getValue gives the numeric code sent with a receipt; for example, SMSFailureFailed is 3.
	 */
	public enum StatusCode {
		SMSFailureNotUsed(0), SMSFailureNotCapable(1), SMSFailureCanceled(2), SMSFailureFailed(3);

		private int value;

		StatusCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private static final String TAG = "SmsUtil";
	public static void sendSmsMsg(Context cx, final String phoneNumber, final String message) {

		SmsManager sms = SmsManager.getDefault();
		final Context context = cx;

		if (smsCapable(context)) {
			//Create Strings for Action Intents.
			String SENT = "SMS_SENT";
			String DELIVERED = "SMS_DELIVERED";

			PendingIntent.getBroadcast(context,
		               0, new Intent(SENT), 0);
			PendingIntent.getBroadcast(context, 0,
		               new Intent(DELIVERED), 0);

			// Each call registers a new receiver, and each one unregisters itself on its first
			// SMS_SENT broadcast. Result codes not listed in the switch, such as RESULT_CANCELED,
			// are not reported.
			context.registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					//Handle Broadcast:
					c.unregisterReceiver(this);
					switch (getResultCode()) {
				         case Activity.RESULT_OK:
				            SmsReceiptMessage.send(1, StatusCode.SMSFailureNotUsed, phoneNumber, message);
				            Log.i(TAG, "Sending Message Sucessfully!");
				            break;
				         case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				         case SmsManager.RESULT_ERROR_NO_SERVICE:
				         case SmsManager.RESULT_ERROR_NULL_PDU:
				         case SmsManager.RESULT_ERROR_RADIO_OFF:
				            SmsReceiptMessage.send(0, StatusCode.SMSFailureFailed, phoneNumber, message);
				            Log.i(TAG, "Sending Message Failed!");
				            // A receiver registered without a handler runs onReceive on the main
				            // thread, so the dialog is shown directly here.
				            Lib.ShowSimpleAlertDialog(Globals.currentActivity,
				            		null,
				            		context.getString(R.string.SMS_FAILED_MSG_TAG),
		                            context.getString(R.string.OK_LBL_TAG));
				            break;
					}
				}
			}, new IntentFilter(SENT));
			//---when the SMS has been delivered---
			context.registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					// Delivery results are not acted upon
					switch (getResultCode()) {
				         case Activity.RESULT_OK:
				            break;
				         case Activity.RESULT_CANCELED:
				            break;
					}
				}
			}, new IntentFilter(DELIVERED));

			// SmsManager is only checked for null here; the message itself goes through the
			// messaging app.
			if (sms != null) {
				try {
					Uri uri = Uri.parse("smsto:" + phoneNumber);
					try {
						// The smsto: URI together with the sms_body extra opens the messaging app
						// with the message filled in, and the user still sends it.
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", message);
						context.startActivity(it);
						// This reports success once startActivity returns; the sent receiver above
						// may report again if an SMS_SENT broadcast arrives.
						SmsReceiptMessage.send(1, StatusCode.SMSFailureNotUsed, phoneNumber, message);
		            } catch (Exception ense) {
		            	// The failure report appends " : " and the exception's localized message
		            	// to the text.
		            	SmsReceiptMessage.send(0, StatusCode.SMSFailureFailed, phoneNumber,
		            			message + " : " + ense.getLocalizedMessage());
		            	Lib.ShowSimpleAlertDialog(Globals.currentActivity,
		            			null,
		               	        context.getString(R.string.SMS_FAILED_MSG_TAG)
		               	     		+ " " + ense.getLocalizedMessage(),
	                            context.getString(R.string.OK_LBL_TAG));
		            }
					// This is logged even after the inner catch has reported a failure, because
					// inner exceptions never reach the outer catch.
					Log.i(TAG, "Sending Message Sucessfully!");
				}
				catch (Exception e) {
					SmsReceiptMessage.send(0, StatusCode.SMSFailureFailed, phoneNumber, message);
		            Log.i(TAG, "Sending Message failed!");
		            // runOnUiThread makes sure the dialog is built on the main thread even if
		            // sendSmsMsg was called from another thread.
		            Globals.currentActivity.runOnUiThread(new Runnable() {
						public void run() {
			               Lib.ShowSimpleAlertDialog(Globals.currentActivity,
			            		   context.getString(R.string.SMS_FAILED_MSG_TAG));
						}
		            });
				}

			}
		}
		else {
			// The dialog text below depends on whether Globals.currentActivity, rather than the
			// given context, can send SMS; if it cannot, the Wi-Fi specific text is used.
			SmsReceiptMessage.send(0, StatusCode.SMSFailureNotCapable, phoneNumber, message);
            Log.i(TAG, "Sending Message not capable!");
			if (smsCapable(Globals.currentActivity)) {
				Globals.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Lib.ShowSimpleAlertDialog(Globals.currentActivity,
								context.getString(R.string.SMS_FAILED_MSG_TAG));
					}
				});
			} else {
				Globals.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Lib.ShowSimpleAlertDialog(Globals.currentActivity,
								context.getString(R.string.SMS_FAILED_WIFI_MSG));
					}
				});
			}
		}
	}


	/**
	 * Reports whether the device can send SMS; currently always true.
	 *
	 * @return true
	 */
	public static boolean smsCapable(Context context) {
	  return true;
	}
}
