/*
 * Drives the launcher's login form and checks what each outcome leaves behind. A good login hides
 * the form, shows the user's name and stores the signature and session id in preferences. A
 * refused login keeps the form with the server's message and opens no screen. Two tests cut the
 * server off, first through a closed port and then through a stub handler that throws. They listen
 * to the local progress and error broadcasts to prove that failures are retried, that the retries
 * stop at Globals.maxConnectTotalRetryCnt, and that they end in one error broadcast.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.HttpUtil;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The start: login through the launcher against the stub server, and a server that is down. */
public class LauncherTest extends AppTestBase {

	@Test
	public void loginReachesHomeWithTheUsersName() throws Exception {
		login("1001", "secret");
		assertEquals(View.GONE, activity.findViewById(R.id.loginFormLL).getVisibility());
		assertTrue(text().contains("Ann Example"));
		// "sig-1001" is the signature the stub server hands out for user 1001.
		assertEquals("sig-1001", prefs().getString(Constants.SharedPreferencesUserSignature, null));
		// The stored session id must be the one the app holds in Globals at this moment, not just
		// any non-null value.
		assertEquals(Globals.sessionId, prefs().getString(Constants.SharedPreferencesSessionId, null));
	}

	@Test
	public void refusedLoginShowsTheServersText() throws Exception {
		((EditText) activity.findViewById(R.id.loginIdET)).setText("1001");
		((EditText) activity.findViewById(R.id.loginPasswordET)).setText("wrong");
		click(activity.findViewById(R.id.loginButton));
		TextView msg = (TextView) activity.findViewById(R.id.loginMsgTV);
		// The reply comes back asynchronously, so the test waits for the message text before it
		// reads it.
		waitFor(() -> msg.getText().length() > 0);
		assertEquals("The distributor ID or the password is not correct.", msg.getText().toString());
		// No fragment on top means the refused login opened no screen.
		assertEquals(null, top());
	}

	@Test
	public void serverDownRetriesThenBroadcastsTheErrorAndANewSendRetriesAgain() throws Exception {
		// Binding to port 0 lets the system choose a free port. Closing it at once leaves a local
		// port that refuses connections, so every attempt fails quickly instead of timing out.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		Globals.hostStr = "http://127.0.0.1:" + closedPort + "/";
		// Two attempts in all and no wait between them keep the test short.
		Globals.maxConnectTotalRetryCnt = 2;
		Globals.connectRetryWaitSec = 0;
		final List<String> seen = new ArrayList<String>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The error intent carries no progress type, so it is recorded with the default 0.
				// That gives "MSG_ERROR_INTENT 0", the entry waitFor looks for.
				seen.add(intent.getAction() + " " + intent.getIntExtra(Constants.MSG_PROGRESS_TYPE, 0));
			}
		};
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
		// One receiver under both filters puts progress and error broadcasts into a single list in
		// the order they arrive.
		lbm.registerReceiver(receiver, new IntentFilter(Constants.MSG_PROGRESS_INTENT));
		lbm.registerReceiver(receiver, new IntentFilter(Constants.MSG_ERROR_INTENT));

		((EditText) activity.findViewById(R.id.loginIdET)).setText("1001");
		click(activity.findViewById(R.id.loginButton));
		waitFor(() -> seen.contains(Constants.MSG_ERROR_INTENT + " 0"));
		// The first broadcast has to be the first retry's progress, which shows that a failure is
		// retried before the error is reported.
		assertEquals(Constants.MSG_PROGRESS_INTENT + " " + Types.ProgressViewType.PROGRESS_RETRY1.getValue(), seen.get(0));
		assertTrue(dialogText().contains(activity.getString(R.string.NETWORK_ERROR_MSG_TAG)));

		// The exhausted retries cancelled: the next message must still retry, not fail at once.
		seen.clear();
		click(activity.findViewById(R.id.loginButton));
		waitFor(() -> seen.contains(Constants.MSG_ERROR_INTENT + " 0"));
		assertEquals(Constants.MSG_PROGRESS_INTENT + " " + Types.ProgressViewType.PROGRESS_RETRY1.getValue(), seen.get(0));
	}

	@Test
	public void serverErrorStatusRetriesUpToTheMaximumThenBroadcastsTheError() throws Exception {
		// Every message 26 now makes the stub's handler throw, so each attempt the app makes fails
		// on the server side.
		server.on(26, (user, message) -> { throw new IllegalStateException("server fault"); });
		Globals.maxConnectTotalRetryCnt = 2;
		// A one-second wait between attempts means the error broadcast can only come after that
		// wait.
		Globals.connectRetryWaitSec = 1;
		final List<String> seen = new ArrayList<String>();
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen.add(intent.getAction());
			}
		}, new IntentFilter(Constants.MSG_ERROR_INTENT));

		((EditText) activity.findViewById(R.id.loginIdET)).setText("1001");
		((EditText) activity.findViewById(R.id.loginPasswordET)).setText("secret");
		click(activity.findViewById(R.id.loginButton));
		try {
			waitFor(() -> seen.contains(Constants.MSG_ERROR_INTENT));
		} finally {
			// ends the retries, should they not end by themselves
			HttpUtil.handleConnectCancel();
		}
		// With the limit set to 2, the server has to have seen exactly two messages 26: the first
		// try and one retry, and no more.
		assertEquals(2, received(26).size());
	}
}
