/*
 * The app's one activity, which also receives the network replies as local broadcasts. onCreate
 * fills Globals from the saved preferences, shows the login form and registers receivers. login
 * sends a LoginMessage, and handleLoginReply turns its reply into saved session state and the
 * SubAppView screen. The receivers stay registered from onCreate to onDestroy, so they also run
 * while the activity is paused.
 */
package com.pridalor.nm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.LoginMessage;
import com.pridalor.nm.model.message.RetrieveAlertMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.view.SubAppView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The launcher: sets up Globals from the "Preferences" file, shows the login form and, once the
 * server accepts the login, the home screen (SubAppView) with the other screens stacked over it.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * An alert id from a launch intent that came while the login form was showing; -1 means none.
	 * It is sent once after a successful login and then reset.
	 */
	private int pendingAlertId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before loadGlobals and the layout, so code that reaches this activity through
		// Globals finds it from the start.
		Globals.currentActivity = this;
		loadGlobals();
		setContentView(R.layout.main);

		SharedPreferences prefs = getSharedPreferences(Constants.SharedPreferencesName, MODE_PRIVATE);
		((EditText) findViewById(R.id.loginIdET)).setText(prefs.getString(Constants.SharedPreferencesLoginId, ""));
		findViewById(R.id.loginButton).setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				login();
			}
		});

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(onMsgReceive, new IntentFilter(Constants.MSG_RECEIVE_INTENT));
		lbm.registerReceiver(onMsgError, new IntentFilter(Constants.MSG_ERROR_INTENT));
		lbm.registerReceiver(onMsgProgress, new IntentFilter(Constants.MSG_PROGRESS_INTENT));
		lbm.registerReceiver(onPdfReady, new IntentFilter(Constants.MSG_PDF_FILE_READY));
		lbm.registerReceiver(onNewGcm, new IntentFilter(Constants.MSG_NEW_GCM));
		// onMsgReceive and onAlertMsg share MSG_RECEIVE_INTENT; each one filters by MSG_TYPE, the
		// first keeping login replies and the second the alert reply types.
		lbm.registerReceiver(onAlertMsg, new IntentFilter(Constants.MSG_RECEIVE_INTENT));

		// Handles the intent that started the activity; later intents to a running instance come
		// through onNewIntent.
		handleLaunchExtras(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent pointing at the newest intent.
		setIntent(intent);
		handleLaunchExtras(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Globals.currentActivity = this;
		// Paired with activityPaused in onPause, so NmApplication reports visible only between the
		// two.
		NmApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NmApplication.activityPaused();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.unregisterReceiver(onMsgReceive);
		lbm.unregisterReceiver(onMsgError);
		lbm.unregisterReceiver(onMsgProgress);
		lbm.unregisterReceiver(onPdfReady);
		lbm.unregisterReceiver(onNewGcm);
		lbm.unregisterReceiver(onAlertMsg);
		// Takes down any progress view still showing before the activity goes.
		Lib.RemoveProgress();
		// Cleared only while it still points here, so an activity that has already replaced it
		// keeps its reference.
		if (Globals.currentActivity == this)
			Globals.currentActivity = null;
		super.onDestroy();
	}

	/**
	 * Back goes to the topmost of the app's screens (a plain fragment over it, such as a web page,
	 * is closed by that screen); with no screen left the activity closes.
	 */
	@Override
	public void onBackPressed() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Walks from the last fragment back, so the most recently added app screen gets Back;
		// other fragment types, and any null entry, fail instanceof and are passed over.
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment fragment = fragments.get(i);
			if (fragment instanceof ExtFragment) {
				((ExtFragment) fragment).onBackPressed();
				return;
			} else if (fragment instanceof ExtListFragment) {
				((ExtListFragment) fragment).onBackPressed();
				return;
			}
		}
		super.onBackPressed();
	}

	public void analyticLog(String event) {
		Log.i("Analytics", event);
	}

	private void loadGlobals() {
		SharedPreferences prefs = getSharedPreferences(Constants.SharedPreferencesName, MODE_PRIVATE);
		// The one setting that points the app at another API server, such as a local one.
		Globals.hostStr = prefs.getString("HostStr", Constants.pearlHostStr);
		Globals.appType = 1;
		Globals.appVersion = BuildConfig.VERSION_NAME;
		Globals.appPackage = BuildConfig.APPLICATION_ID;
		// The platform's ANDROID_ID setting serves as the device id.
		Globals.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Globals.userId = prefs.getString(Constants.SharedPreferencesUserId, null);
		Globals.userSignature = prefs.getString(Constants.SharedPreferencesUserSignature, null);
		Globals.sessionId = prefs.getString(Constants.SharedPreferencesSessionId, null);
		Globals.userName = prefs.getString(Constants.SharedPreferencesUserName, null);
		Globals.appMode = Types.RoleType.of(prefs.getInt(Constants.SharedPreferencesAppMode, Constants.appModeDist));
		Globals.maxConnectTotalRetryCnt = prefs.getInt(Constants.SharedPreferencesMaxConnectTotalRetryCnt, Constants.defaultMaxConnectTotalRetryCnt);
		Globals.connectRetryWaitSec = prefs.getInt(Constants.SharedPreferencesConnectRetryWaitSec, Constants.defaultConnectRetryWaitSec);
		Globals.maxConnectAllowRetryWithoutCancelCnt = prefs.getInt(Constants.SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt,
				Constants.defaultMaxConnectAllowRetryWithoutCancelCnt);
		Globals.alertUseServerPush = prefs.getBoolean(Constants.SharedPreferencesAlertUseServerPush, Constants.defaultAlertUseServerPush);
		Globals.hideInfoPage = prefs.getBoolean(Constants.SharedPreferencesHideInfoPage, false);
		// The unread count is kept as a string, "0" before any alert reply has been stored.
		Globals.sUnreadAlerts = prefs.getString(Constants.SharedPreferenceUnreadAlertCount, "0");
		Globals.bannersArrayStr = prefs.getString(Constants.SharedPreferenceBannerArrayStr, "[]");
		Globals.enrollByServerB = prefs.getBoolean(Constants.SharedPreferenceEnrollByServer, false);
		Globals.inviteSendToKeyDefaultServerTag = prefs.getInt(Constants.SharedPreferenceInviteSendToKeyDefaultServerTag, -1);
		Globals.mediaGridCellCacheSize = prefs.getInt(Constants.SharedPreferenceMediaGridCellCacheSize, 20);
		Globals.quickVideoId = prefs.getString(Constants.SharedQuickVideoId, "");
		Globals.reminderButtonChoices = new ArrayList<String>();
		Globals.reminderButtonToDays = new ArrayList<Integer>();
		String[] choices = getResources().getStringArray(R.array.reminderButtonChoices);
		// The arrays pair by index, so choice i maps to days[i]; days must be at least as long as
		// choices or the loop throws ArrayIndexOutOfBoundsException.
		int[] days = getResources().getIntArray(R.array.reminderButtonToDays);
		for (int i = 0; i < choices.length; i++) {
			Globals.reminderButtonChoices.add(choices[i]);
			Globals.reminderButtonToDays.add(days[i]);
		}
		// Every first-time flag defaults to true, so a fresh install treats each screen as never
		// seen.
		Globals.firstTimeMemberListView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeMemberListView, true);
		Globals.firstTimeNewsFeedView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeNewsFeedView, true);
		Globals.firstTimeVideoListView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeVideoListView, true);
		Globals.firstTimeYouTubeUpdateAlert = prefs.getBoolean(Constants.SharedPreferenceFirstTimeYouTubeUpdateAlert, true);
		Globals.firstTimeEventListView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeEventListView, true);
		Globals.firstTimeViewInvitationView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeViewInvitationView, true);
		Globals.firstTimeThreeWayCallListView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeThreeWayCallListView, true);
		Globals.firstTimeAlertListView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeAlertListView, true);
		Globals.firstTimeProfileView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeProfileView, true);
		Globals.firstTimeReportView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeReportView, true);
		Globals.firstTimeEnrollView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeEnrollView, true);
		Globals.firstTimeQuickVideoView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeQuickVideoView, true);
		Globals.firstTimeSocialMediaView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeSocialMediaView, true);
		Globals.firstTimeShopView = prefs.getBoolean(Constants.SharedPreferencesFirstTimeShopView, true);
	}

	private void login() {
		// The id is trimmed, but the password is sent exactly as typed.
		String loginId = ((EditText) findViewById(R.id.loginIdET)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.loginPasswordET)).getText().toString();
		((TextView) findViewById(R.id.loginMsgTV)).setText("");
		// Saved before any reply, so the id is filled in on the next launch even if this login
		// fails.
		getSharedPreferences(Constants.SharedPreferencesName, MODE_PRIVATE).edit()
				.putString(Constants.SharedPreferencesLoginId, loginId).commit();
		// The typed id stands until handleLoginReply replaces it with the server's UserId, when
		// the reply carries one.
		Globals.userId = loginId;
		Lib.ShowProgress(this);
		// Each attempt passes a fresh random UUID; the outcome arrives later through onMsgReceive,
		// onMsgError or onMsgProgress.
		LoginMessage.send(this, loginId, password, UUID.randomUUID().toString());
	}

	/**
	 * A login reply with Status 1 carries the session and the user's name, menus and banners;
	 * they are kept and the home screen opens. Any other status shows the reply's Text.
	 */
	private void handleLoginReply(JSONObject reply) throws JSONException {
		// A missing Status counts as 0, so only an explicit 1 logs in.
		if (reply.optInt("Status", 0) != 1) {
			// Uses the network error string when the reply has no Text.
			String text = reply.optString("Text", getString(R.string.NETWORK_ERROR_MSG_TAG));
			((TextView) findViewById(R.id.loginMsgTV)).setText(text);
			return;
		}
		// SessionId, UserName and AppMenus are required: getString and getJSONObject throw
		// JSONException when they are missing, and onMsgReceive then shows the generic error with
		// the login form still up.
		Globals.sessionId = reply.getString("SessionId");
		Globals.userId = reply.optString("UserId", Globals.userId);
		Globals.userSignature = reply.optString("UserSignature", "");
		Globals.userName = reply.getString("UserName");
		if (reply.has("AppMode"))
			Globals.appMode = Types.RoleType.of(reply.getInt("AppMode"));
		Globals.appMenus = reply.getJSONObject("AppMenus");
		// Banners are stored as JSON text; a missing or non-array value becomes "[]".
		Globals.bannersArrayStr = reply.optJSONArray("Banners") != null ? reply.getJSONArray("Banners").toString() : "[]";
		// Only an EnrollByServer of exactly 1 gives true.
		Globals.enrollByServerB = reply.optInt("EnrollByServer", 0) == 1;
		// Committed right away, so loadGlobals reads these values on the next launch.
		getSharedPreferences(Constants.SharedPreferencesName, MODE_PRIVATE).edit()
				.putString(Constants.SharedPreferencesSessionId, Globals.sessionId)
				.putString(Constants.SharedPreferencesUserId, Globals.userId)
				.putString(Constants.SharedPreferencesUserSignature, Globals.userSignature)
				.putString(Constants.SharedPreferencesUserName, Globals.userName)
				.putInt(Constants.SharedPreferencesAppMode, Globals.appMode.getValue())
				.putString(Constants.SharedPreferenceBannerArrayStr, Globals.bannersArrayStr)
				.putBoolean(Constants.SharedPreferenceEnrollByServer, Globals.enrollByServerB)
				.commit();

		((EditText) findViewById(R.id.loginPasswordET)).setText("");
		// A hidden form is also the logged-in marker that handleLaunchExtras checks.
		findViewById(R.id.loginFormLL).setVisibility(View.GONE);
		// The home screen is stacked over the hidden form.
		FragmentUtil.add(new SubAppView());
		GCMIntentService.registerDevice(this);
		// An alert id that came with a notification before login is fetched now, and only once.
		if (pendingAlertId >= 0) {
			RetrieveAlertMessage.send(this, pendingAlertId, true, false);
			pendingAlertId = -1;
		}
	}

	/** Back to the login form: every screen is taken off the stack. */
	public void showLogin() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the back stack.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		findViewById(R.id.loginFormLL).setVisibility(View.VISIBLE);
	}

	/** A notification's "AlertId" is retrieved now when logged in, else right after the login. */
	private void handleLaunchExtras(Intent intent) {
		int alertId = intent.getIntExtra("AlertId", -1);
		// Removed so that a later look at this intent finds no AlertId.
		intent.removeExtra("AlertId");
		if (alertId < 0)
			return;
		// A hidden form means logged in, so the alert is fetched now; otherwise the id waits for
		// handleLoginReply.
		if (findViewById(R.id.loginFormLL).getVisibility() != View.VISIBLE)
			RetrieveAlertMessage.send(this, alertId, true, false);
		else
			pendingAlertId = alertId;
	}

	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only login replies are handled here; other types go to the other receivers.
			if (intent.getIntExtra(Constants.MSG_TYPE, Constants.MsgTypeUnknown) != Constants.MsgTypeLogin)
				return;
			Lib.RemoveProgress();
			try {
				handleLoginReply(new JSONObject(intent.getStringExtra(Constants.MSG_MSG)));
			} catch (JSONException e) {
				Lib.ShowErrorAlertDialog(null, false);
			}
		}
	};

	private BroadcastReceiver onMsgError = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra(Constants.MSG_TYPE, Constants.MsgTypeUnknown) != Constants.MsgTypeLogin)
				return;
			// Takes down the login progress before the error dialog shows.
			Lib.RemoveProgress();
			Lib.ShowErrorAlertDialog(null, false);
		}
	};

	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra(Constants.MSG_TYPE, Constants.MsgTypeUnknown) != Constants.MsgTypeLogin)
				return;
			// A missing progress type counts as PROGRESS_RETRY2; only PROGRESS_RETRY1 gets its own
			// view, and every other type goes to ShowProgressRetry2.
			Types.ProgressViewType type = Types.ProgressViewType.of(intent.getIntExtra(Constants.MSG_PROGRESS_TYPE,
					Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
			if (type == Types.ProgressViewType.PROGRESS_RETRY1)
				Lib.ShowProgressRetry1(MainActivity.this, type);
			else
				Lib.ShowProgressRetry2(MainActivity.this, type);
		}
	};

	/**
	 * The quick PDF is downloaded: open it in a PDF viewer, or say that none is installed. Without
	 * a file name the download failed, and Lib has shown the error.
	 */
	private BroadcastReceiver onPdfReady = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The progress goes away in every case, the failed download included.
			Lib.RemoveProgress();
			CharSequence fileName = intent.getCharSequenceExtra(Constants.MSG_PDF_READY_FILENAME_ARG);
			if (fileName == null)
				return;
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setDataAndType(Uri.fromFile(new File(fileName.toString())), "application/pdf");
			// resolveActivity is null when no installed app takes a PDF, so startActivity is
			// called only when an app can open it.
			if (viewIntent.resolveActivity(getPackageManager()) != null)
				startActivity(viewIntent);
			else
				Lib.ShowSimpleAlertDialog(MainActivity.this, getString(R.string.NO_PDF_VIEWER_MSG_TAG));
		}
	};

	/** A push message changed the unread count: the home screen's badge shows it. */
	private BroadcastReceiver onNewGcm = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				// Only SubAppView fragments are updated, and the count comes from
				// Globals.sUnreadAlerts, not from the intent.
				if (fragment instanceof SubAppView)
					((SubAppView) fragment).setAlertBadgeCount(Globals.sUnreadAlerts);
			}
		}
	};

	/**
	 * Alert replies carry the user's UnreadCount, which the home badge shows; the alert retrieved
	 * for a push or a notification (type 8) is shown.
	 */
	private BroadcastReceiver onAlertMsg = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra(Constants.MSG_TYPE, Constants.MsgTypeUnknown);
			// Four alert reply types are handled; everything else on MSG_RECEIVE_INTENT, login
			// replies included, is left to onMsgReceive.
			if (msgType != Constants.MsgTypeRetrieveAlert && msgType != Constants.MsgTypeAlertList && msgType != Constants.MsgTypeAlertDelete && msgType != Constants.MsgTypeRetrieveAlertBackground)
				return;
			try {
				JSONObject reply = new JSONObject(intent.getStringExtra(Constants.MSG_MSG));
				if (reply.has("UnreadCount")) {
					Globals.setUnreadAlertCount(MainActivity.this, reply.getString("UnreadCount"), 0);
					// onNewGcm is called directly, so the badge redraws from Globals.sUnreadAlerts
					// right after the update call.
					onNewGcm.onReceive(context, intent);
				}
				// Only a foreground retrieve opens a dialog: the alert's Title and Text on Status
				// 1, or else the reply's Text or the network error string; background retrieves
				// and list or delete replies only change the count.
				if (msgType == Constants.MsgTypeRetrieveAlert && reply.optInt("Status", 0) == 1)
					Lib.ShowSimpleAlertDialog(MainActivity.this, reply.getJSONObject("Alert").getString("Title"),
							reply.getJSONObject("Alert").getString("Text"), getString(R.string.OK_LBL_TAG));
				else if (msgType == Constants.MsgTypeRetrieveAlert)
					Lib.ShowSimpleAlertDialog(MainActivity.this, reply.optString("Text", getString(R.string.NETWORK_ERROR_MSG_TAG)));
			} catch (JSONException e) {
			}
		}
	};
}
