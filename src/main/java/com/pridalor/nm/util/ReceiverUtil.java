/*
 * Posts a notification with sound that clears itself when tapped. Tapping it opens the launch
 * activity of one of two packages, and the intent carries the alert id and, if present, a chat
 * dialog id. The two overloads do the same thing, one taking a Context and the other a Service.
 * Each notification uses id 1 and request code 0, so a new one replaces the one shown before and
 * rewrites the extras of its pending intent.
 */
package com.pridalor.nm.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pridalor.nm.R;

public class ReceiverUtil {

	public static void sendNotification(Context context, String messageTitle, String messageText,
			int alertId, String chatDialogId) {

		int iconResId = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		// This legacy Notification is kept only to carry its ticker text and default flags into
		// the builder below.
		Notification myNotification = new Notification(iconResId, context.getString(R.string.app_name)
			   + " " + messageTitle, when);
		myNotification.defaults |= Notification.DEFAULT_SOUND;
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The title is the app name, a space, then messageTitle; for example, "App" and "Alert"
		// give "App Alert".
		String notificationTitle = context.getString(R.string.app_name) + " " + messageTitle;
		String notificationText = messageText;

		PackageManager pm = context.getPackageManager();
		// Prefers the launch intent of com.pridalor.vios and falls back to com.pridalor.nm. If
		// neither resolves, no notification is posted at all.
		String packageName = "com.pridalor.vios";
		Intent newIntent = pm.getLaunchIntentForPackage(packageName);
		if (newIntent == null) {
			newIntent = pm.getLaunchIntentForPackage("com.pridalor.nm");
		}
		if (newIntent != null) {
			// NEW_TASK is needed to start an activity from a context that is not an activity.
			// SINGLE_TOP reuses the activity if it is already on top.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			if(b != null){
				// Extras use the keys AlertId and ChatDialogId, and ChatDialogId is left out when
				// it is null.
				b.putInt("AlertId", alertId);
				if(chatDialogId != null){
					b.putString("ChatDialogId", chatDialogId);
				}
				newIntent.putExtras(b);
			}
			// FLAG_UPDATE_CURRENT with the fixed request code 0 makes each call overwrite the
			// extras of the pending intent from the call before.
			PendingIntent pendingIntent =
		        		PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			myNotification = new Notification.Builder(context).setSmallIcon(iconResId).setTicker(myNotification.tickerText)
					.setWhen(when).setDefaults(myNotification.defaults).setAutoCancel(true).setContentTitle(notificationTitle)
					.setContentText(notificationText).setContentIntent(pendingIntent).build();
			// Id 1 is fixed, so only the latest notification stays visible.
			notificationManager.notify(1, myNotification);
		}
	}

	/**
	 * A Service is a Context, and this body matches the overload above line for line, so a change
	 * to one should be made to both.
	 */
	public static void sendNotification(Service service, String messageTitle, String messageText,
			int alertId, String chatDialogId) {

		int iconResId = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) service.
				getSystemService(Context.NOTIFICATION_SERVICE);
		Notification myNotification = new Notification(iconResId, service.getString(R.string.app_name)
			   + " " + messageTitle, when);
		myNotification.defaults |= Notification.DEFAULT_SOUND;
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		String notificationTitle = service.getString(R.string.app_name) + " " + messageTitle;
		String notificationText = messageText;

		PackageManager pm = service.getPackageManager();
		String packageName = "com.pridalor.vios";
		Intent newIntent = pm.getLaunchIntentForPackage(packageName);
		if (newIntent == null) {
			newIntent = pm.getLaunchIntentForPackage("com.pridalor.nm");
		}
		if (newIntent != null) {
			newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			if(b != null){
				b.putInt("AlertId", alertId);
				if(chatDialogId != null){
					b.putString("ChatDialogId", chatDialogId);
				}
				newIntent.putExtras(b);
			}
			PendingIntent pendingIntent =
		        		PendingIntent.getActivity(service, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// The builder copies the ticker text and defaults from the legacy object built above.
			myNotification = new Notification.Builder(service).setSmallIcon(iconResId).setTicker(myNotification.tickerText)
					.setWhen(when).setDefaults(myNotification.defaults).setAutoCancel(true).setContentTitle(notificationTitle)
					.setContentText(notificationText).setContentIntent(pendingIntent).build();
			notificationManager.notify(1, myNotification);
		}
	}
}
