/*
 * Shows the user's alerts in a list fragment and keeps the list in step with the server through
 * local broadcasts. onResume sends the first AlertListMessage. Replies, retry progress and network
 * errors come back on three receivers that live from onCreateView to onDestroyView. handleMsg
 * rebuilds filteredAlertList and then calls setEditMode to refresh the adapter. filteredAlertList
 * and editModeSelectL are indexed by the same row position, so every change to the list must be
 * followed by setEditMode, which resizes the selection array.
 */
package com.pridalor.nm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.novoda.imageloader.core.ImageManager;
import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.AlertDeleteMessage;
import com.pridalor.nm.model.message.AlertListMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alert list. It requests the alerts with AlertListMessage (type 19), newest first, and ends the
 * list with a "more" row when the server holds older ones. Opening an unread alert marks it read
 * with AlertDeleteMessage (type 20, with the alert's status); edit mode selects alerts and deletes
 * them the same way with status DELETED.
 */
public class AlertListView extends ExtListFragment
{
	/**
	 * Rows in display order. When the server holds more alerts, the last entry is a placeholder
	 * with moreAlertsItem set and no id, title or text.
	 */
	public ArrayList<AlertItem> filteredAlertList = new ArrayList<AlertItem>();
	public boolean editModeB;
	/**
	 * One flag per row of filteredAlertList; setEditMode replaces it with a new all-false array of
	 * the current size.
	 */
	public boolean[] editModeSelectL = new boolean[0];
	public ImageManager imageManager;
	AlertListAdapter adapter;
	Typeface font;
	/**
	 * Set again in every onCreateView, so the list is loaded once per created view and not on
	 * every return to the screen.
	 */
	boolean firstOnResume;
	// Set while a "more" request is out: its reply is appended instead of replacing the list.
	boolean moreRequested;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		parentView = inflater.inflate(R.layout.listviewalert, container, false);

		firstOnResume = true;
		moreRequested = false;
		editModeB = false;
		imageManager = new ImageManager();

		font = Typeface.createFromAsset(getActivity().getAssets(),getActivity().getString(R.string.DefaultFont));
		Globals.currentActivity.analyticLog("ALE start");

		TextView emptyText = (TextView)parentView.findViewById(R.id.emptyListTV);
		emptyText.setTypeface(font, Typeface.NORMAL);
		emptyText.setTextSize(18);

		final Button backBtn = (Button)parentView.findViewById(R.id.alertButtonMainMenuSubMainList);
		// A press only darkens the button; the release restores it and then calls backBtnCB.
		backBtn.setOnTouchListener(new OnOneTouchListener()
		{
			@Override
			public boolean onOneTouchDown(View v, final MotionEvent event)
			{
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return(true);
			}

			public boolean onOneTouchUp(View v, final MotionEvent event)
			{
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				backBtnCB();
				return(true);
			}
		});

		// The menu entry's title names the screen; without one the screen is called "Alert".
		TextView tv = (TextView)parentView.findViewById(R.id.alertnameSubMainListTV);
		String title = (getArguments() != null) ? getArguments().getString("title") : null;
		tv.setText((title != null) ? title : getString(R.string.ALERT_TAG));
		tv.setTypeface(font);

		Button editBtn = (Button)parentView.findViewById(R.id.alertEditB);
		editBtn.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				// The same button enters and leaves edit mode, and either way the selection is
				// dropped because setEditMode rebuilds the array.
				setEditMode(!editModeB);
			}
		});

		Button deleteBtn = (Button)parentView.findViewById(R.id.alertDeleteB);
		deleteBtn.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onOneClick(View v)
			{
				deleteSelected();
			}
		});

		adapter = new AlertListAdapter(this);
		setListAdapter(adapter);

		// Message intent listeners, unregistered in onDestroyView
		IntentFilter iff= new IntentFilter("messageReceiveIntent");
		// Each receiver gets broadcasts for every message type and filters on msgType itself.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
		IntentFilter iff1= new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);
		IntentFilter iff2= new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);

		return parentView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (firstOnResume == true)
		{
			firstOnResume = false;
			// On the first visit InfoView is opened over the list; its Continue clears the flag.
			if (Globals.firstTimeAlertListView && !Globals.hideInfoPage)
			{
				Bundle b = new Bundle();
				b.putString("infoViewMsgStr", getString(R.string.INFO_VIEW_ALERT_MSG_TAG));
				Fragment newFragment = new InfoView();
				newFragment.setArguments(b);
				FragmentUtil.add(newFragment);
			}
			// The progress shown here is removed by handleMsg on a reply or by onMsgError on a
			// network error; null asks for the newest page.
			Lib.ShowProgress(getActivity());
			AlertListMessage.send(null, false);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		AlertItem alertItem = filteredAlertList.get(position);

		if (alertItem.moreAlertsItem)
		{
			// The "more" row is always last, after the oldest alert loaded so far.
			moreRequested = true;
			Lib.ShowProgress(getActivity());
			// The alert just above the "more" row is the oldest one loaded, and it marks where the
			// next page starts; with rows A, B and "more" at positions 0 to 2, a tap at 2 sends B.
			AlertListMessage.send(filteredAlertList.get(position - 1), false);
		}
		else if (editModeB)
		{
			// Only the flag is toggled here; deleteSelected later reads it by the same index.
			editModeSelectL[position] = !editModeSelectL[position];
			adapter.notifyDataSetChanged();
		}
		else
		{
			if (alertItem.status == Types.AlertStatusType.UNREAD)
			{
				// The row is redrawn as read at once, without waiting for the server's answer.
				alertItem.status = Types.AlertStatusType.READ;
				AlertDeleteMessage.send(alertItem);
				adapter.notifyDataSetChanged();
			}
			// The dialog opens in every case, whether the alert was unread or not.
			Lib.ShowSimpleAlertDialog(getActivity(), alertItem.title, alertItem.text, getString(R.string.OK_LBL_TAG));
		}
	}

	void setEditMode(boolean editMode)
	{
		editModeB = editMode;
		// Fresh array sized to the current list, so any earlier selection is lost and its length
		// matches filteredAlertList again; handleMsg relies on this after it changes the list.
		editModeSelectL = new boolean[filteredAlertList.size()];

		Button editBtn = (Button)parentView.findViewById(R.id.alertEditB);
		// The edit button reads Cancel while in edit mode, and the delete button is shown only
		// then.
		editBtn.setText(editModeB ? R.string.CANCEL_LBL_TAG : R.string.EDIT_LBL_TAG);
		parentView.findViewById(R.id.alertDeleteB).setVisibility(editModeB ? View.VISIBLE : View.GONE);

		adapter.notifyDataSetChanged();
	}

	/**
	 * The selected alerts leave the list at once; the server gets them with status DELETED.
	 */
	void deleteSelected()
	{
		List<AlertItem> alerts = new ArrayList<AlertItem>();
		for (int i = 0; i < filteredAlertList.size(); i++)
		{
			// The "more" placeholder is never sent, even if its flag is set.
			if (editModeSelectL[i] && !filteredAlertList.get(i).moreAlertsItem)
			{
				AlertItem alertItem = filteredAlertList.get(i);
				// The status is set on the item objects themselves before they are handed to
				// AlertDeleteMessage.
				alertItem.status = Types.AlertStatusType.DELETED;
				alerts.add(alertItem);
			}
		}
		// With nothing selected no message goes out, but edit mode still ends below.
		if (alerts.size() > 0)
		{
			// handleMsg only checks the status of the delete reply and doesn't reload the list, so
			// this local removal is what the user sees.
			filteredAlertList.removeAll(alerts);
			AlertDeleteMessage.send(alerts);
		}
		setEditMode(false);
	}

	private BroadcastReceiver onMsgReceive = new BroadcastReceiver()
	{
		@Override public void onReceive(final Context context, final Intent intent)
		{
			// A missing msgType gives MsgTypeUnknown, which matches none of the branches below.
			int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			try
			{
				String jsonStr = intent.getStringExtra("msgMsg");
				if (jsonStr == null)
					return;
				JSONObject jsonObj = new JSONObject(jsonStr);
				// Replies to both requests go through handleMsg, which also shows any error
				// status.
				if (msgType == Constants.MsgTypeAlertList || msgType == Constants.MsgTypeAlertDelete)
				{
					handleMsg(msgType, jsonObj);
				}
				else if (msgType == Constants.MsgTypeRetrieveAlertBackground && jsonObj.optInt("RefreshAlerts") == 1)
				{
					// A push arrived while the app is in front: reload from the newest alert.
					moreRequested = false;
					// Cleared so that handleMsg replaces the list with this reply instead of
					// extending it.
					AlertListMessage.send(null, false);
				}
				else if (msgType == Constants.MsgTypeRetrieveAlert && jsonObj.optInt("Status") == 1)
				{
					// An alert opened from a push: its row takes the status the server now holds.
					JSONObject alert = jsonObj.getJSONObject("Alert");
					// Rows are matched by AlertId, skipping the placeholder, whose id was never
					// set.
					for (AlertItem alertItem : filteredAlertList)
					{
						if (!alertItem.moreAlertsItem && alertItem.alertId == alert.getInt("AlertId"))
							alertItem.status = Types.AlertStatusType.of(alert.getInt("Status"));
					}
					adapter.notifyDataSetChanged();
				}
			} catch(Exception e) {}
		}
	};

	private BroadcastReceiver onMsgProgress = new BroadcastReceiver()
	{
		@Override public void onReceive(final Context context, final Intent intent)
		{
			final int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			try {
				if (msgType == Constants.MsgTypeAlertList)
				{
					// A missing msgProgressType counts as PROGRESS_RETRY2, and any value other
					// than PROGRESS_RETRY1 gets the second retry display.
					Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
					if (progressType == Types.ProgressViewType.PROGRESS_RETRY1)
						Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
					else
						Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
				}
			} catch(Exception ex) {}
		}
	};

	// Network error
	private BroadcastReceiver onMsgError = new BroadcastReceiver()
	{
		@Override public void onReceive(final Context context, final Intent intent)
		{
			final int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			try {
				if (msgType == Constants.MsgTypeAlertList || msgType == Constants.MsgTypeAlertDelete)
				{
					// Only show popup if activity is currently visible, otherwise mark it as pending
					if (NmApplication.isActivityVisible())
					{
						Lib.RemoveProgress();
						Lib.ShowErrorAlertDialog(null, false);
					}
					else
						pendingPop = true;
				}
			} catch(Exception ex) {}
		}
	};

	/**
	 * Status 1 is success. Otherwise the server's Text is shown, or the generic network error.
	 * The UnreadCount both replies carry is taken by MainActivity.
	 */
	private void handleMsg(final int msgType, final JSONObject responseObj) throws JSONException
	{
		// Progress is removed first so that it goes away on a failed status too.
		Lib.RemoveProgress();
		// A missing Status reads as -1, so it counts as a failure.
		if (responseObj.optInt("Status", -1) != 1)
		{
			String text = responseObj.optString("Text", getString(R.string.NETWORK_ERROR_MSG_TAG));
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG), text, getString(R.string.OK_LBL_TAG));
			return;
		}

		if (msgType == Constants.MsgTypeAlertList)
		{
			// A first or refreshed page replaces the list; a "more" page replaces the "more" row.
			if (moreRequested == false)
				filteredAlertList.clear();
			else if (filteredAlertList.size() > 0 && filteredAlertList.get(filteredAlertList.size() - 1).moreAlertsItem)
				filteredAlertList.remove(filteredAlertList.size() - 1);
			// Reset here so that the next reply, from onResume or a refresh push, replaces the
			// list again.
			moreRequested = false;

			JSONArray jArray = responseObj.getJSONArray("Alerts");
			for (int i = 0; i < jArray.length(); ++i)
				filteredAlertList.add(alertItemFromJSON(jArray.getJSONObject(i)));

			// The placeholder is added back at the end only when the server reports more; a reply
			// with MoreAlerts 0 leaves no "more" row.
			if (responseObj.optInt("MoreAlerts") == 1)
			{
				AlertItem moreItem = new AlertItem();
				moreItem.moreAlertsItem = true;
				filteredAlertList.add(moreItem);
			}

			// The placeholder counts as a row, so a list holding only the "more" row still hides
			// the empty text.
			parentView.findViewById(R.id.emptyListTV).setVisibility(filteredAlertList.size() == 0 ? View.VISIBLE : View.GONE);
			// Keeps the current mode but rebuilds the selection array for the new list length.
			setEditMode(editModeB);
		}
	}

	/**
	 * Dates come as server time; the banner file is fetched from the host.
	 */
	private static AlertItem alertItemFromJSON(JSONObject row) throws JSONException
	{
		AlertItem alertItem = new AlertItem();
		// A missing required key throws JSONException, which ends the whole page in handleMsg.
		alertItem.alertId = row.getInt("AlertId");
		alertItem.status = Types.AlertStatusType.of(row.getInt("Status"));
		alertItem.title = row.getString("Title");
		alertItem.text = row.getString("Text");
		// Both dates pass through DateTimeStringToLocalPrintable and are parsed back with
		// StringToDate; createDate keeps the getTime() of the result, while expireDate keeps the
		// parsed value itself.
		alertItem.createDate = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("CreateDate"))).getTime();
		if (row.has("ExpireDate"))
			alertItem.expireDate = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("ExpireDate")));
		// The colour and size keys are read only when BannerFilename is present, and then all of
		// them are required.
		if (row.has("BannerFilename"))
		{
			// The name is relative, so hostStr is prefixed to form the address that is fetched.
			alertItem.bannerFilename = Globals.hostStr + row.getString("BannerFilename");
			JSONArray color = row.getJSONArray("BannerRowColor");
			alertItem.bannerRowColor = new ArrayList<Integer>();
			for (int j = 0; j < color.length(); ++j)
				alertItem.bannerRowColor.add(color.getInt(j));
			alertItem.bannerWidth = row.getInt("BannerWidth");
			alertItem.bannerHeight = row.getInt("BannerHeight");
		}
		return alertItem;
	}
}
