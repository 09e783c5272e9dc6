/*
 * Static fields hold the session identity, connection retry settings, menu data and per-screen
 * first-view flags, which other classes read and write directly. Three setters update a field and
 * write the same value to the private shared preferences file with a synchronous commit, so the
 * field and the stored copy agree. The appMenus helpers check for a missing menu object before
 * looking up a key.
 */
package com.pridalor.nm.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.pridalor.nm.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * App-wide state. MainActivity fills it from the "Preferences" file when it starts and from the
 * login reply; the setters below also persist their value under the Constants key.
 */
public class Globals {
	/**
	 * Message send methods pass this to SendMessageTask as its context, whatever it holds at call
	 * time.
	 */
	public static MainActivity currentActivity;

	public static int appType;
	public static String appVersion;
	public static String appPackage;
	public static String userId;
	public static String userSignature;
	public static String sessionId;
	public static String deviceId;
	public static String userName;
	public static Types.RoleType appMode;
	public static String hostStr = Constants.pearlHostStr;

	public static int maxConnectTotalRetryCnt;
	public static int connectRetryWaitSec;
	public static int maxConnectAllowRetryWithoutCancelCnt;
	public static boolean alertUseServerPush;
	public static Dialog notificationDialog;
	public static boolean hideInfoPage;
	public static String sUnreadAlerts = "0";
	public static String bannersArrayStr;
	public static JSONObject appMenus;
	public static boolean enrollByServerB;
	/**
	 * Starts at -1, before setInviteSendToKeyDefaultMethod stores a server tag.
	 */
	public static int inviteSendToKeyDefaultServerTag = -1;
	public static int mediaGridCellCacheSize;
	public static String quickVideoId;
	public static List<String> reminderButtonChoices;
	public static List<Integer> reminderButtonToDays;

	public static boolean firstTimeMemberListView;
	public static boolean firstTimeNewsFeedView;
	public static boolean firstTimeVideoListView;
	public static boolean firstTimeYouTubeUpdateAlert;
	public static boolean firstTimeEventListView;
	public static boolean firstTimeViewInvitationView;
	public static boolean firstTimeThreeWayCallListView;
	public static boolean firstTimeAlertListView;
	public static boolean firstTimeProfileView;
	public static boolean firstTimeReportView;
	public static boolean firstTimeEnrollView;
	public static boolean firstTimeQuickVideoView;
	public static boolean firstTimeSocialMediaView;
	public static boolean firstTimeShopView;

	/**
	 * Each call opens a fresh editor on the private preferences file, and commit() then writes on
	 * the calling thread.
	 */
	private static SharedPreferences.Editor edit(Context context) {
		return context.getSharedPreferences(Constants.SharedPreferencesName, Context.MODE_PRIVATE).edit();
	}

	/**
	 * The field is set before the write, so readers see the new count even if the commit does not
	 * succeed.
	 */
	public static void setUnreadAlertCount(Context context, String count, int alertId) {
		sUnreadAlerts = count;
		edit(context).putString(Constants.SharedPreferenceUnreadAlertCount, count).commit();
	}

	public static void setMediaGridCellCacheSize(Context context, int size) {
		mediaGridCellCacheSize = size;
		edit(context).putInt(Constants.SharedPreferenceMediaGridCellCacheSize, size).commit();
	}

	public static void setInviteSendToKeyDefaultMethod(Context context, int serverTag) {
		inviteSendToKeyDefaultServerTag = serverTag;
		edit(context).putInt(Constants.SharedPreferenceInviteSendToKeyDefaultServerTag, serverTag).commit();
	}

	/**
	 * Returns false instead of throwing while appMenus is still null.
	 */
	public static boolean hasAppMenusObjectForKey(String key) {
		return appMenus != null && appMenus.has(key);
	}

	/**
	 * Throws JSONException both when appMenus is null and when the key is missing or not an
	 * object, so callers can test with hasAppMenusObjectForKey first.
	 */
	public static JSONObject getAppMenusObjectForKey(String key) throws JSONException {
		if (appMenus == null)
			throw new JSONException("No app menus");
		return appMenus.getJSONObject(key);
	}
}
