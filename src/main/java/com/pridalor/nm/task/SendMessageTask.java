/*
 * doInBackground runs on a worker thread and loops over posting the message until it gets a reply,
 * a non-connect failure, or HttpUtil declines another retry. onProgressUpdate and onPostExecute
 * run on the main thread and turn the outcome into local broadcasts tagged with msgType. Retry
 * state is shared through HttpUtil's static pendingCancel and errorRetryCnt, while the status
 * lives in this task's own HttpUtil instance.
 */
package com.pridalor.nm.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MessageWrapper;
import com.pridalor.nm.util.HttpUtil;
import com.pridalor.nm.util.HttpUtilCannotConnectException;

import org.json.JSONObject;

/**
 * Posts one message to the API server in the background, retrying as HttpUtil allows, and tells
 * the screens by local broadcast: "messageProgressIntent" on each retry, then
 * "messageReceiveIntent" with the reply's Response object as "msgMsg", or "messageErrorIntent".
 */
public class SendMessageTask extends AsyncTask<Void, Integer, JSONObject> {
	private final Context context;
	private final int msgType;
	private final JSONObject msg;
	/**
	 * This is a separate HttpUtil per task, so the status the constructor stores and the PROGRESS
	 * switch below stay with this message.
	 */
	private final HttpUtil httpUtil = new HttpUtil();

	public SendMessageTask(Context context, int msgType, JSONObject msg, Types.SuccessStatus successStatus) {
		this.context = context;
		this.msgType = msgType;
		this.msg = msg;
		httpUtil.sucessStatus = successStatus;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// A new message starts without the cancel of an earlier one.
		HttpUtil.pendingCancel = false;
		while (true) {
			try {
				// A successful post returns the Response object, which ends the loop.
				return MessageWrapper.getResponseObj(HttpUtil.sendMsgJson(msg, Globals.hostStr, Constants.pearlHostUrlStr));
			} catch (HttpUtilCannotConnectException e) {
				// handleConnectIssue must run before shouldRetryConnect, because the retry
				// decision is taken after the issue has been recorded for this message type.
				httpUtil.handleConnectIssue(msgType);
				if (!httpUtil.shouldRetryConnect(msgType))
					return null;
				// After the first failed connect the status is marked as in progress, and
				// publishProgress hands the current retry count to onProgressUpdate on the main
				// thread.
				httpUtil.sucessStatus = Types.SuccessStatus.PROGRESS;
				publishProgress(HttpUtil.errorRetryCnt);
				httpUtil.waitForConnectRetry();
			} catch (Exception e) {
				// Any other failure, such as a reply that cannot be read, gives up at once without
				// retrying and leads to the error broadcast.
				return null;
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... retryCnt) {
		// A count at or below the allowance shows the plain retry view, and anything above it
		// shows the cancellable one. With an allowance of 2, counts 1 and 2 give PROGRESS_RETRY1
		// and count 3 gives PROGRESS_RETRY2.
		Types.ProgressViewType type = (retryCnt[0] <= Globals.maxConnectAllowRetryWithoutCancelCnt)
				? Types.ProgressViewType.PROGRESS_RETRY1 : Types.ProgressViewType.PROGRESS_RETRY2;
		Intent intent = new Intent(Constants.MSG_PROGRESS_INTENT);
		intent.putExtra(Constants.MSG_TYPE, msgType);
		intent.putExtra(Constants.MSG_PROGRESS_TYPE, type.getValue());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		Intent intent;
		// A null response means either no retry was allowed or the post failed, so the error
		// intent goes out without a message body.
		if (response != null) {
			intent = new Intent(Constants.MSG_RECEIVE_INTENT);
			intent.putExtra(Constants.MSG_MSG, response.toString());
		} else {
			intent = new Intent(Constants.MSG_ERROR_INTENT);
		}
		// Both intents carry the message type, so each screen reacts only to its own request.
		intent.putExtra(Constants.MSG_TYPE, msgType);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
