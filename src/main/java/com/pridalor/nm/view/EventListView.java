/*
 * Lists events as raw JSONObjects held in eventList, which the ArrayAdapter draws and handleMsg
 * refills. onResume sends the request once per created view. The reply, retry progress and network
 * errors arrive through three local broadcast receivers that are registered in onCreateView,
 * removed in onDestroyView and each filtered on msgType. A tap hands the event's id and the send
 * mode to SendView as arguments.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EventListMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events screen (menu "events"). It requests the user's events with EventListMessage (message
 * type 11) and lists them; tapping one opens SendView in EVENT mode for that event. On the first
 * visit the InfoView hint is shown over it.
 */
public class EventListView extends ExtListFragment
{
	/**
	 * Backs the adapter directly, so handleMsg changes it in place and then notifies the adapter
	 * instead of building a new one.
	 */
	ArrayList<JSONObject> eventList = new ArrayList<JSONObject>();
	Typeface font;
	/**
	 * Set again in every onCreateView, so the request goes out once per created view and not on
	 * every resume.
	 */
	boolean firstOnResume;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		parentView = inflater.inflate(R.layout.listviewevent, container, false);

		firstOnResume = true;
		font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));

		final Button backBtn = (Button)parentView.findViewById(R.id.eventButtonMainMenuSubMainList);
		backBtn.setOnTouchListener(new OnOneTouchListener()
		{
			@Override
			public boolean onOneTouchDown(View v, MotionEvent event)
			{
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return(true);
			}

			@Override
			public boolean onOneTouchUp(View v, MotionEvent event)
			{
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				backBtnCB();
				return(true);
			}
		});
		((TextView)parentView.findViewById(R.id.eventnameSubMainListTV)).setTypeface(font);

		// getView inflates a new row on every call and never uses convertView, so no recycled row
		// can keep old text.
		setListAdapter(new ArrayAdapter<JSONObject>(getActivity(), R.layout.eventlistrow, eventList)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View row = getActivity().getLayoutInflater().inflate(R.layout.eventlistrow, parent, false);
				JSONObject event = eventList.get(position);
				TextView tv = (TextView)row.findViewById(R.id.eventListTitleTV);
				tv.setTypeface(font);
				tv.setText(event.optString("Title"));
				tv = (TextView)row.findViewById(R.id.eventListDateTV);
				tv.setTypeface(font);
				// Without a start time the date line keeps the layout's text; with one it shows
				// the local time, two spaces, then Location, and a missing Location adds nothing
				// after the spaces.
				if (event.isNull("StartDateTime") == false)
					tv.setText(Lib.DateTimeStringToLocalPrintable(event.optString("StartDateTime")) + "  " + event.optString("Location"));
				return row;
			}
		});

		// Each receiver sees every message type and acts only on MsgTypeEventList.
		IntentFilter iff = new IntentFilter("messageReceiveIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
		IntentFilter iff1 = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);
		IntentFilter iff2 = new IntentFilter("messageErrorIntent");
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
		if (firstOnResume)
		{
			firstOnResume = false;
			// The list is asked for at once; the hint is shown over it on the first visit and
			// InfoView clears the flag when it is dismissed.
			Lib.ShowProgress(getActivity());
			EventListMessage.send();
			if (Globals.firstTimeEventListView && !Globals.hideInfoPage)
			{
				Bundle b = new Bundle();
				b.putString("infoViewMsgStr", getString(R.string.INFO_VIEW_EVENT_MSG_TAG));
				Fragment newFragment = new InfoView();
				newFragment.setArguments(b);
				FragmentUtil.add(newFragment);
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		Bundle b = new Bundle();
		// SendView reads the mode and the event from these two argument keys.
		b.putInt("memberTemplateViewType", Types.SendType.EVENT.getValue());
		// An event without EventId sends -1.
		b.putInt("memberTemplateEventId", eventList.get(position).optInt("EventId", -1));
		Fragment newFragment = new SendView();
		newFragment.setArguments(b);
		FragmentUtil.add(newFragment);
	}

	private BroadcastReceiver onMsgReceive = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeEventList)
			{
				// Progress is removed before parsing, so it goes away even when the reply can't be
				// read.
				Lib.RemoveProgress();
				try
				{
					String jsonStr = intent.getStringExtra("msgMsg");
					// A reply without a msgMsg string is dropped without any message.
					if (jsonStr != null)
						handleMsg(new JSONObject(jsonStr));
				} catch (JSONException e) {}
			}
		}
	};

	private BroadcastReceiver onMsgProgress = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeEventList)
			{
				// A missing msgProgressType defaults to PROGRESS_RETRY2, and anything other than
				// PROGRESS_RETRY1 gets the second retry display.
				Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
				if (progressType == Types.ProgressViewType.PROGRESS_RETRY1)
					Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
				else
					Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
			}
		}
	};

	private BroadcastReceiver onMsgError = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeEventList)
			{
				// When the activity is hidden, only pendingPop is set and the progress stays up.
				if (NmApplication.isActivityVisible())
				{
					Lib.RemoveProgress();
					Lib.ShowErrorAlertDialog(null, false);
				}
				else
					pendingPop = true;
			}
		}
	};

	/**
	 * Status 1 fills the list from "Events"; any other status shows the server's Text or the
	 * generic network error.
	 */
	private void handleMsg(JSONObject responseObj) throws JSONException
	{
		// A missing Status counts as -1, a failure, and the rows already shown are kept because
		// the clear below is never reached.
		if (responseObj.optInt("Status", -1) != 1)
		{
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG),
					responseObj.optString("Text", getString(R.string.NETWORK_ERROR_MSG_TAG)), getString(R.string.OK_LBL_TAG));
			return;
		}

		eventList.clear();
		JSONArray array = responseObj.getJSONArray("Events");
		for (int i = 0; i < array.length(); i++)
			eventList.add(array.getJSONObject(i));
		((ArrayAdapter<?>)getListAdapter()).notifyDataSetChanged();

		// INVISIBLE rather than GONE keeps the empty text's space in the layout.
		parentView.findViewById(R.id.emptyEventListTV).setVisibility(eventList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
