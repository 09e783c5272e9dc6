/*
 * Handles push events from the GCM client library and turns incoming alerts into either an in-app
 * dialog or a system notification. Registration state is kept in the static isRegistered flag.
 * registerDevice, the registration callbacks and the error callbacks report their results through
 * PushDataMessage.sendFromThread, passing either a registration id with a null error or a null id
 * with an error text. onMessage pulls AlertId, UnreadCount and Text from the intent and hands them
 * to processMessage, which drops ids already kept in the static alertIds buffer and then chooses
 * between dialog and notification from the app's running status. registerDevice and processMessage
 * both create that buffer lazily through initCircularArray before using it.
 */
package com.pridalor.nm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.pridalor.nm.model.CircularArray;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.message.MessageWrapper;
import com.pridalor.nm.model.message.PushDataMessage;
import com.pridalor.nm.model.message.RetrieveAlertMessage;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.util.Lib.AppRunningStatus;
import com.pridalor.nm.util.ReceiverUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService(String senderId) {
		super(senderId);
		this.init();
	}

	/**
	 * The no-argument form passes Globals.appPackage to the base class as the sender id.
	 */
	public GCMIntentService() {
		super(Globals.appPackage);
		this.init();
	}
	
	/**
	 * Runs on every construction of the service, so it resets the shared isRegistered flag to
	 * false and creates the alert buffer only if none exists yet.
	 */
	public void init() {
		Log.d("GCMIntentService", "in init");
		
		isRegistered = false;
		
		initCircularArray();
	}
	
	/**
	 * Static, so the duplicate filter is shared by all service instances for the life of the
	 * process; it stays null until initCircularArray runs.
	 */
	private static CircularArray<String> alertIds = null;
	
	public static void initCircularArray() {		
		// ensure buffer is initialized
		if (alertIds == null) {
			// only relevant within this session
			alertIds = new CircularArray<String>(100);
		}
	}
	
	/**
	 * Set true by onRegistered, by registerDevice when an id already exists or server push is off;
	 * set false by init, both error callbacks, onUnregistered and unregisterDevice.
	 */
	public static boolean isRegistered = false;
    
    @Override
    protected void onError(Context context, String errorId) {
    	Log.d("GCMIntentService", "in onError");
    	
    	isRegistered = false;
    	
    	// signal
    	PushDataMessage.sendFromThread(context, null, "onError " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	Log.d("GCMIntentService", "in onRecoverableError");
    	
    	isRegistered = false;
    	
    	// signal
    	PushDataMessage.sendFromThread(context, null, "onRecoverableError " + errorId);
    	
    	// do not retry registration
    	return false;
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String alertId = intent.getStringExtra("AlertId");
        int unreadCount = 0;
        try {
        	// A missing or non-numeric UnreadCount throws here, which leaves the count at 0, so no
        	// unread sentence is appended later.
        	unreadCount = Integer.valueOf(intent.getStringExtra("UnreadCount"));
        } catch (Exception e) {
        }
        String msg = intent.getStringExtra("Text");
        
        Log.d("GCMIntentService", "onMessage " + alertId + " " + unreadCount + " " + msg);
        
		processMessage(context, alertId, unreadCount, msg);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
    	Log.d("GCMIntentService", "in onRegistered " + regId);

        // signal
    	isRegistered = true;
    	PushDataMessage.sendFromThread(context, regId, null);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    	Log.d("GCMIntentService", "in onUnregistered " + regId);
    	
    	isRegistered = false;
    }

	/**
	 * Only clears the local flag; no GCMRegistrar call is made.
	 */
	public static void unregisterDevice(Context context) {
		isRegistered = false;
	}
    
    public static void registerDevice(Context context) {
    	try {
	    	initCircularArray();
    	
			// checkDevice and checkManifest throw when the device or the manifest cannot use GCM;
			// any exception ends the method in the catch below without sending a signal.
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			
			if (Globals.alertUseServerPush) {
				// register with GCM and report the registration id
				final String regId = GCMRegistrar.getRegistrationId(context);
		        if (regId.equals("")) { // if already registered, then regId is not empty
		          // register() starts an asynchronous registration whose result arrives later in
		          // onRegistered or one of the error callbacks.
		          GCMRegistrar.register(context, "GCM_SENDER_ID"); 
		        } else {
		        	Log.i("GCMIntentService", "in registerDevice already registered");
		        	isRegistered = true;
		        	PushDataMessage.sendFromThread(context, regId, null);
		        }
			} else {
				// skip GCM registration and report an empty registration id
            	isRegistered = true;
            	PushDataMessage.sendFromThread(context, "", null);
			}
    	} catch (Throwable e) {
    	}
    }
    
	/**
	 * A null alertId, or one already in alertIds, produces no dialog or notification. A new id is
	 * recorded before anything is shown, so a repeat delivery of the same alert is dropped.
	 */
	public static void processMessage(final Context context, String alertId, int unreadCount, String msg) {
		Log.i("GCMIntentService", "processMessage " + alertId + " " + unreadCount + " " + msg);
		
		// ensure buffer is initialized
		initCircularArray();
		
		if (alertId != null) {
		
			if (!alertIds.find(alertId)) { // not interested in duplicates
				// avoid same alert recurring on screen
				alertIds.add(alertId);
				// A non-numeric AlertId is shown and opened as alert 0, as in GCMListenerService.
				int intAlertId = 0;
				try {
					intAlertId = Integer.parseInt(alertId);
				} catch (NumberFormatException e) {
				}
				final int intAlertIdFinal = intAlertId;
				
			    // deal with current app running status
			    Lib.AppRunningStatus appRunningStatus = Lib.getAppRunningStatus(context);
			    
				if (appRunningStatus == AppRunningStatus.APP_RUNNING_FOREGROUND) {
					if (unreadCount > 0) {
						// In the foreground the count in the text leaves out the alert being
						// shown: UnreadCount 3 appends 2 with the plural wording, and UnreadCount
						// 2 appends 1 with the singular wording.
						if (unreadCount-1 == 1) {
							msg += "\n\n" + context.getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART1_LBL_TAG) + " " + (unreadCount-1) + " " + context.getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART2_LBL_TAG); // remove the current unread alert from count
						} else {
							msg += "\n\n" + context.getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART1_LBL_TAG) + " " + (unreadCount-1) + " " + context.getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART2_PLURAL_LBL_TAG); // remove the current unread alert from count
						}
					}
					
					final String msgFinal = msg;
					
					// perform action on main UI thread
					Handler handler = new Handler(Looper.getMainLooper());
					// The dialog and the broadcast are posted to the main looper so they run on
					// the UI thread instead of the service thread.
					handler.post(new Runnable() {
						   public void run() {
								// popup for push notification
								Lib.ShowNotificationAlertDialog(Globals.currentActivity,
									context.getString(R.string.app_name), 
									msgFinal, 
									Globals.currentActivity.getString(R.string.CLOSE2_LBL_TAG), 
									Globals.currentActivity.getString(R.string.VIEW_LBL),
									new OnOneClickListener(){
										@Override
										public void onOneClick(View v) {
											// The dialog is taken from the clicked view's tag, so
											// the tag must hold the Dialog or this cast fails; the
											// View button does the same after requesting the
											// alert.
											Dialog d = (Dialog)v.getTag();
											d.cancel();
											Globals.notificationDialog = null;
										}
									}, 
									new OnOneClickListener(){
										@Override
										public void onOneClick(View v) {
											// launch message presenter
											RetrieveAlertMessage.send(context, intAlertIdFinal, true, false);
											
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
							 	// The receiver gets the full UnreadCount rather than the reduced
							 	// figure shown in the dialog, along with Status 1 and the
							 	// RefreshAlerts hint.
							 	try {
									jsonObject.put("Status", 1); // No Error
									jsonObject.put("RefreshAlerts", 1); // give hint to refresh alerts
									jsonObject.put("UnreadCount", new Integer(unreadCount)); // new unread count
								} catch (JSONException e) {
								}
							 	
							 	in.putExtra("msgMsg", jsonObject.toString());
							    // send it
							    LocalBroadcastManager.getInstance(context).sendBroadcast(in);
						   }
					});	
																
				} else if (appRunningStatus == AppRunningStatus.APP_RUNNING_BACKGROUND || appRunningStatus == AppRunningStatus.APP_NOT_RUNNING) {
					// In the background and not-running cases the full count is appended after a
					// space: UnreadCount 1 gives 1 with the singular wording, and UnreadCount 3
					// gives 3 with the plural wording.
					if (unreadCount > 0) {
						if (unreadCount == 1) {
							msg += " " + context.getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART1_LBL_TAG) + " " + unreadCount + " " + context.getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART2_LBL_TAG);
						} else {
							msg += " " + context.getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART1_LBL_TAG) + " " + unreadCount + " " + context.getString(R.string.YOU_HAVE_UNREAD_ALERTS_PART2_PLURAL_LBL_TAG);
						}
					}
					
					// The notification carries the numeric id, which is 0 when AlertId was not a
					// number.
					ReceiverUtil.sendNotification(context, context.getString(R.string.ALERT_TAG), msg, intAlertId, null);
				}
			}
		}
	}

}
