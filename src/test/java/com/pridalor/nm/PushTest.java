/*
 * Feeds push intents straight into the app's two push services, the older GCM intent service and
 * the Play-services listener, and checks the results. A registration id or error must reach the
 * server. A push shows a dialog while the activity is in front, or a notification when it is
 * paused or not current. Unread counts drive the badge, and viewing a push opens its alert.
 * pushOldGcm and pushPlayServices build the extras each service reads, run the service on the test
 * thread and idle the main looper, so any dialog or notification exists before the asserts.
 * notification reads the posted notification, and button and find search a dialog's views for a
 * labelled button to click.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.view.AlertListView;
import com.pridalor.nm.view.InfoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Push registration and push messages through both services, against the stub server's alerts of
 * user 1001 (107, 106, 105 unread). The services keep the ids already shown for the whole run, so
 * each test pushes its own alert ids.
 */
public class PushTest extends AppTestBase {

	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * The old service reads the count from "UnreadCount". The Play-services listener reads it from
	 * "badge" and gets a "from" extra as well.
	 */
	private static void pushOldGcm(String alertId, String unreadCount, String text) {
		Intent intent = new Intent(RECEIVE).putExtra("AlertId", alertId).putExtra("Text", text);
		if (unreadCount != null)
			intent.putExtra("UnreadCount", unreadCount);
		// handleIntent runs the intent service's work synchronously on the test thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		// Idling runs whatever the service posted to the main thread, such as showing the dialog.
		idle();
	}

	private static void pushPlayServices(String alertId, String badge, String text) {
		Intent intent = new Intent(RECEIVE).putExtra("from", "sender").putExtra("AlertId", alertId).putExtra("Text", text);
		if (badge != null)
			intent.putExtra("badge", badge);
		// startCommand hands the intent to onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(GCMListenerService.class, intent).create().startCommand(0, 1);
		idle();
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks up notification id 1. The result is null when nothing has been posted under it,
		// which runningStatusChoosesDialogOrNotification relies on.
		return shadowOf(manager).getNotification(1);
	}

	private static View button(Dialog dialog, String label) {
		return find(dialog.getWindow().getDecorView(), label);
	}

	/**
	 * Depth-first search that returns the first TextView, buttons included, whose text equals the
	 * label. It returns null if none matches.
	 */
	private static View find(View view, String label) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(label))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void registrationIdOrErrorReachesServer() throws Exception {
		login("1001", "secret");
		// Logging in starts the registration service. Its intent carries the registration_id extra
		// that the test feeds back below.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		String regId = registration.getStringExtra("registration_id");

		// Passing that same intent through the service acts as the registration reply and makes
		// the service report the id to the server.
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		// Message 6 is the one the server receives with the RegistrationId field.
		waitFor(() -> lastReceived(6) != null);
		assertEquals(regId, lastReceived(6).getString("RegistrationId"));
		assertEquals(regId, GCMRegistrar.getRegistrationId(activity));
		assertTrue(GCMIntentService.isRegistered);

		// A registration intent carrying only an error extra has to reach the server as "onError
		// ACCOUNT_MISSING" and clear isRegistered.
		Intent error = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING");
		Robolectric.buildIntentService(GCMIntentService.class, error).create().handleIntent();
		waitFor(() -> lastReceived(6).has("Error"));
		assertEquals("onError ACCOUNT_MISSING", lastReceived(6).getString("Error"));
		assertFalse(GCMIntentService.isRegistered);
	}

	@Test
	public void foregroundPushShowsDialogViewShowsAlertOnce() throws Exception {
		login("1001", "secret");
		menu("alerts");
		waitFor(() -> top() instanceof InfoView && top().getView() != null);
		click(top().getView().findViewById(R.id.continueId));
		waitFor(() -> top() instanceof AlertListView && lastReceived(19) != null);
		// The count of requests so far lets the wait below tell when a new list request has
		// arrived.
		int listRequests = server.received.size();

		pushOldGcm("107", "2", "Your report is ready");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the number shown is the other unread alerts: one, so the singular form
		assertTrue(dialogText().contains("Your report is ready\n\nYou have 1 more unread alert.\n"));
		// The open push dialog is kept in Globals.notificationDialog until the user dismisses it.
		assertSame(dialog, Globals.notificationDialog);
		// the type 30 hint reloads the open list and sets the badge
		waitFor(() -> server.received.size() > listRequests && lastReceived(19) != null);
		// the reloaded list carries the server's count
		waitFor(() -> ((TextView) activity.findViewById(R.id.alert_bubble)).getText().toString().equals("3"));

		click(button(dialog, "View"));
		assertNull(Globals.notificationDialog);
		waitFor(() -> dialogText().contains("Your monthly report is ready"));
		// Viewing the alert sends message 8 with MarkRead 1.
		assertEquals(1, lastReceived(8).getInt("MarkRead"));

		// the same alert pushed again is not shown again
		Dialog shown = ShadowDialog.getLatestDialog();
		// The service remembers that 107 was already shown, so no new dialog appears.
		pushOldGcm("107", "2", "Your report is ready");
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void playServicesPushStoresCountForTheBadge() throws Exception {
		login("1001", "secret");
		pushPlayServices("106", "2", "Training videos added");
		// The pushed badge "2" has to reach Globals, preferences and the visible bubble alike.
		assertEquals("2", Globals.sUnreadAlerts);
		assertEquals("2", prefs().getString("SharedPreferenceUnreadAlertCount", null));
		TextView badge = (TextView) activity.findViewById(R.id.alert_bubble);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// the number shown is the other unread alerts: one, so the singular form
		assertTrue(dialogText().contains("You have 1 more unread alert.\n"));

		click(button(ShadowDialog.getLatestDialog(), "Close"));
		assertNull(Globals.notificationDialog);
		// An empty dialog text means Close left no dialog showing.
		assertEquals("", dialogText());
	}

	@Test
	public void missingUnreadCountOrBadgeAddsNoCount() throws Exception {
		login("1001", "secret");
		// Ids 6001 and 6002 are unique to this test because the services remember shown ids for
		// the whole run.
		pushOldGcm("6001", null, "No count here");
		assertTrue(dialogText().contains("No count here\n"));
		assertFalse(dialogText().contains("You have"));

		pushPlayServices("6002", null, "Nor here");
		assertFalse(dialogText().contains("You have"));
		// Without a count the unread value falls to "0" and the bubble is hidden.
		assertEquals("0", Globals.sUnreadAlerts);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.alert_bubble).getVisibility());
	}

	@Test
	public void backgroundPushNotificationOpensTheAlert() throws Exception {
		login("1001", "secret");
		// Pausing puts the activity behind, so the push has to become a notification.
		controller.pause();
		pushOldGcm("105", "3", "Spring promotion");
		assertEquals("", dialogText());
		Notification notification = notification();
		assertEquals("NM Alert", notification.extras.getString(Notification.EXTRA_TITLE));
		// The notification uses the pushed count as it is: 3 gives "3 more unread alerts", plural.
		// The dialog instead counts the others.
		assertEquals("Spring promotion You have 3 more unread alerts.", notification.extras.getString(Notification.EXTRA_TEXT));

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's intent carries the alert id as an int, parsed from the "105" string.
		assertEquals(105, open.getIntExtra("AlertId", -1));
		// A new intent followed by resume plays the user tapping the notification.
		controller.newIntent(open).resume();
		waitFor(() -> dialogText().contains("Share the spring video with your prospects this week."));
		assertEquals(105, lastReceived(8).getInt("AlertId"));
	}

	@Test
	public void pushWithoutNumericAlertIdShowsAndOpensAlertZero() throws Exception {
		login("1001", "secret");
		// A missing id and a non-numeric id such as "x8001" both end up as alert 0, in the dialog
		// and in the notification alike.
		pushPlayServices(null, "1", "No id in front");
		click(button(ShadowDialog.getLatestDialog(), "View"));
		waitFor(() -> lastReceived(8) != null);
		assertEquals(0, lastReceived(8).getInt("AlertId"));
		pushOldGcm("x8001", "1", "Old id in front");
		click(button(ShadowDialog.getLatestDialog(), "View"));
		waitFor(() -> received(8).size() == 2);
		assertEquals(0, lastReceived(8).getInt("AlertId"));

		controller.pause();
		pushPlayServices("x8002", "1", "No id behind");
		assertEquals(0, shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("AlertId", -1));
		pushOldGcm("x8003", "1", "Old id behind");
		assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).startsWith("Old id behind"));
		controller.resume();
	}

	@Test
	public void runningStatusChoosesDialogOrNotification() throws Exception {
		login("1001", "secret");
		pushPlayServices("7001", "1", "In front");
		assertTrue(dialogText().contains("In front"));
		assertNull(notification());
		click(button(ShadowDialog.getLatestDialog(), "Close"));

		controller.pause();
		pushPlayServices("7002", "1", "Behind");
		assertEquals("", dialogText());
		assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).startsWith("Behind"));

		controller.resume();
		// With no current activity the app counts as not running, so a notification is posted even
		// though the activity is resumed.
		Globals.currentActivity = null;
		pushOldGcm("7003", "1", "Not running");
		assertEquals("", dialogText());
		assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).startsWith("Not running"));
		// Restored so that later tests see the activity as current again.
		Globals.currentActivity = activity;
	}
}
