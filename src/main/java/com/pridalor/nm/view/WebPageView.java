/*
 * Shows a web page in a WebView, either by loading a given url directly or by sending a
 * WebPageMessage and waiting for the server's reply on local broadcasts. waitingForPage ties the
 * steps together: it is set when the request goes out and cleared by the first reply or network
 * error, and every receiver ignores broadcasts while it is false. The progress display follows the
 * request: it is shown on send, switched to a retry view on progress messages, and removed on the
 * reply or, if the app is visible, on an error. The receivers live from onCreateView to
 * onDestroyView.
 */
package com.pridalor.nm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.WebPageMessage;
import com.pridalor.nm.util.Lib;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web screen. It loads "webScreenLoadUrl" when given; otherwise it asks the server for the page
 * named by "webViewPageName" (message type 41; "VIEWHELP" with the help index in
 * "webViewHelpPageName") and shows the returned Html. "webViewFooter" adds a back footer.
 */
public class WebPageView extends ExtFragment
{
	WebView webView;
	/**
	 * True only between sending the request and its reply or error; the loadUrl path never sets
	 * it, so its receivers stay idle.
	 */
	boolean waitingForPage;

	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		parentView = inflater.inflate(R.layout.webpageview, container, false);

		webView = (WebView)parentView.findViewById(R.id.webPageWV);
		// Pages are allowed to run JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen, not in the browser.
		webView.setWebViewClient(new WebViewClient());

		Bundle b = getArguments();
		// Without arguments an empty bundle is used, so every later read gets its default: no
		// footer, no url, a null page name and help index -1.
		if (b == null)
			b = new Bundle();

		View footer = parentView.findViewById(R.id.webPageFooter);
		if (b.getBoolean("webViewFooter", false))
		{
			footer.setVisibility(View.VISIBLE);
			// The footer's back button is found by the shared id Constants.footerBtnId.
			Button backBtn = (Button)footer.findViewById(Constants.footerBtnId);
			backBtn.setText(getString(R.string.BACK_LBL_TAG));
			backBtn.setOnClickListener(new OnOneClickListener()
			{
				@Override
				public void onOneClick(View v)
				{
					backBtnCB();
				}
			});
		}
		else
			footer.setVisibility(View.GONE);

		IntentFilter iff = new IntentFilter("messageReceiveIntent");
		// The receivers are registered before the request is sent, so the reply always finds a
		// receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
		IntentFilter iff1 = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);
		IntentFilter iff2 = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);

		// An empty url counts as none and falls through to the server request.
		String url = b.getString("webScreenLoadUrl");
		if (url != null && url.length() > 0)
		{
			webView.loadUrl(url);
		}
		else
		{
			waitingForPage = true;
			Lib.ShowProgress(getActivity());
			// The help index defaults to -1 when absent; "options" is read as a list of string
			// lists and may be null.
			WebPageMessage.send(b.getString("webViewPageName"), b.getInt("webViewHelpPageName", -1),
					(ArrayList<ArrayList<String>>)b.getSerializable("options"));
		}

		return parentView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Unregistering here pairs with the registration in onCreateView, so a recreated view
		// never has duplicate receivers.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
	}

	private BroadcastReceiver onMsgReceive = new BroadcastReceiver()
	{
		@Override public void onReceive(final Context context, final Intent intent)
		{
			int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			// Only the screen that asked takes the page.
			if (msgType == Constants.MsgTypeWebPage && waitingForPage)
			{
				// Cleared first, so a second reply or a late error for the same request is
				// ignored.
				waitingForPage = false;
				Lib.RemoveProgress();
				try
				{
					JSONObject responseObj = new JSONObject(intent.getStringExtra("msgMsg"));
					if (responseObj.optInt("Status", -1) == 1)
					{
						// Status 1 marks success; Globals.hostStr as base URL lets relative links
						// and resources in the Html resolve against the host.
						webView.loadDataWithBaseURL(Globals.hostStr, responseObj.getString("Html"), "text/html", "utf-8", null);
						return;
					}
					// A failed status shows the server's "Text" if present, or else the generic
					// network error text.
					String text = responseObj.optString("Text", getString(R.string.NETWORK_ERROR_MSG_TAG));
					Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG), text, getString(R.string.OK_LBL_TAG));
				} catch (JSONException e)
				{
					// Reached when msgMsg is not valid JSON or when a successful reply lacks
					// "Html".
					Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG), getString(R.string.NETWORK_ERROR_MSG_TAG), getString(R.string.OK_LBL_TAG));
				}
			}
		}
	};

	private BroadcastReceiver onMsgProgress = new BroadcastReceiver()
	{
		@Override public void onReceive(final Context context, final Intent intent)
		{
			if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeWebPage && waitingForPage)
			{
				// A missing progress type counts as PROGRESS_RETRY2, and every type other than
				// PROGRESS_RETRY1 shows the second retry view.
				Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
				if (progressType == Types.ProgressViewType.PROGRESS_RETRY1)
					Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
				else
					Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
			}
		}
	};

	// Network error
	private BroadcastReceiver onMsgError = new BroadcastReceiver()
	{
		@Override public void onReceive(final Context context, final Intent intent)
		{
			if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeWebPage && waitingForPage)
			{
				// After an error the request counts as finished, so a late reply no longer loads.
				// When the app is not visible, the progress is left showing and only pendingPop is
				// set.
				waitingForPage = false;
				// Only show popup if activity is currently visible, otherwise mark it as pending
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
}
