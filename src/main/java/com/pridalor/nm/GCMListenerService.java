/*
 * Receives GCM messages through the Play services listener. For each message with a Text value, it
 * updates the unread count and alerts the user. onMessageReceived reads AlertId and the badge
 * count, appends an unread-count sentence to the text, broadcasts MSG_NEW_GCM with the count and
 * stores it through Globals.setUnreadAlertCount. It then shows an in-app dialog on the main thread
 * when the app is in the foreground, or posts a system notification when the app is in the
 * background or not running.
 */
package com.pridalor.nm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.gcm.GcmListenerService;
import com.pridalor.nm.model.CircularArray;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.message.MessageWrapper;
import com.pridalor.nm.model.message.RetrieveAlertMessage;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.util.Lib.AppRunningStatus;
import com.pridalor.nm.util.ReceiverUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMListenerService extends GcmListenerService {

    public GCMListenerService() {
		this.init();
	}
	
	/**
	 * Called from the constructor; the static alertIds buffer is created only if it does not exist
	 * yet.
	 */
	public void init() {
		Log.i(TAG, "in init");

		initCircularArray();
	}
	
	public static void initCircularArray() {		
		// ensure buffer is initialized
		if (alertIds == null) {
			// only relevant within this session
			alertIds = new CircularArray<String>(100);
		}
	}
	
	private static CircularArray<String> alertIds = null;
	private static final String TAG = "GCMListenerService";

	/**
	 * A message without a Text value is ignored entirely: no broadcast, no stored count and no
	 * dialog or notification.
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {		
        String msg = data.getString("Text");
        
        if (msg != null) {
        	Log.d(TAG, "From: " + from);
        	Log.d(TAG, "Message: " + msg);
	    	
	        String alertId = data.getString("AlertId");
	        int unreadCount = 0;
	        try {
	        	// A missing or non-numeric badge leaves unreadCount at 0, which skips the appended
	        	// sentence but is still broadcast and stored as "0".
	        	unreadCount = Integer.valueOf(data.getString("badge"));
	        } catch (Exception e) {
	        }
	        
	        final int unreadCountFinal = unreadCount;
	        
			// One is subtracted so the sentence counts only the other unread alerts: badge 2
			// appends 1 with the singular wording, and badge 4 appends 3 with the plural wording.
			// This same text is also used for background notifications.
			if (unreadCount > 0) {
				if (unreadCount-1 == 1) {
					msg += "\n\n" + getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART1_LBL_TAG) + " " + (unreadCount-1) + " " + getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART2_LBL_TAG); // remove the current unread alert from count
				} else {
					msg += "\n\n" + getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART1_LBL_TAG) + " " + (unreadCount-1) + " " + getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART2_PLURAL_LBL_TAG); // remove the current unread alert from count
				}
			}
			
			final String msgFinal = msg;
			
	        Log.d(TAG, "processMessage " + alertId + " " + unreadCount + " " + msg);
	        
	        // notify about the new unread count
	        Intent in = new Intent("MSG_NEW_GCM");
	    	// The broadcast goes out before the running status is checked, so listeners get the
	    	// new count whatever state the app is in.
	    	in.putExtra("UnreadCount", new Integer(unreadCount));
	    	// send it
	      	LocalBroadcastManager.getInstance(this).sendBroadcast(in);
	      	
	      	// set unread alert count
	      	int intAlertId = 0;
	      	try {
	      		// Integer.parseInt also throws NumberFormatException for a null AlertId, so a
	      		// message without an id falls back to alert 0.
	      		intAlertId = Integer.parseInt(alertId);
	      	} catch (NumberFormatException e) {
	      	}
	      	final int intAlertIdFinal = intAlertId;
	      	
	      	Globals.setUnreadAlertCount(this, String.valueOf(unreadCount), intAlertId);

	        // deal with current app running status
		    Lib.AppRunningStatus appRunningStatus = Lib.getAppRunningStatus(this);
	        
			if (appRunningStatus == AppRunningStatus.APP_RUNNING_FOREGROUND) {
				// perform action on main UI thread
				Handler handler = new Handler(Looper.getMainLooper());
				// UI work is posted to the main looper; the final copies hold the values the
				// runnable uses.
				handler.post(new Runnable() {
					   public void run() {
							// popup for push notification
							Lib.ShowNotificationAlertDialog(Globals.currentActivity,
								getString(R.string.app_name), 
								msgFinal, 
								Globals.currentActivity.getString(R.string.CLOSE2_LBL_TAG), 
								Globals.currentActivity.getString(R.string.VIEW_LBL),
								new OnOneClickListener(){
									@Override
									public void onOneClick(View v) {
										Dialog d = (Dialog)v.getTag();
										d.cancel();
										Globals.notificationDialog = null;
									}
								}, 
								new OnOneClickListener(){
									@Override
									public void onOneClick(View v) {
										// launch message presenter
										RetrieveAlertMessage.send(GCMListenerService.this, intAlertIdFinal, true, false);
										
										Dialog d = (Dialog)v.getTag();
										d.cancel();
										Globals.notificationDialog = null;
									}
								});
	
						 	// signal an intent to let know that a new message has arrived
						 	Intent in = new Intent("messageReceiveIntent");
						 	// add data
						 	in.putExtra("msgType", Constants.MsgTypeRetrieveAlertBackground);
						 	// prepare reply
						 	JSONObject jsonObject = new MessageWrapper().create();
						 	// The broadcast carries the raw badge value, while the dialog text
						 	// shows one less.
						 	try {
								jsonObject.put("Status", 1); // No Error
								jsonObject.put("RefreshAlerts", 1); // give hint to refresh alerts
								jsonObject.put("UnreadCount", new Integer(unreadCountFinal)); // new unread count
							} catch (JSONException e) {
							}
						 	
						 	in.putExtra("msgMsg", jsonObject.toString());
						    // send it
						    LocalBroadcastManager.getInstance(GCMListenerService.this).sendBroadcast(in);
					   }
				});	
															
			} else if (appRunningStatus == AppRunningStatus.APP_RUNNING_BACKGROUND) {
				
				// The background and not-running states post the same notification, with an empty
				// string as the last argument.
				ReceiverUtil.sendNotification(this, getString(R.string.ALERT_TAG), msgFinal, intAlertId, "");
				
			} else if (appRunningStatus == AppRunningStatus.APP_NOT_RUNNING) {
				
				ReceiverUtil.sendNotification(this, getString(R.string.ALERT_TAG), msgFinal, intAlertId, "");
				
			}
		
        }
	}
	
}
