/*
 * Base for Robolectric tests of the whole app. Each test starts the shared stub server or resets
 * it, points the app's host settings at it, launches MainActivity and tears it down afterwards.
 * The helpers act as a user would, filling fields, clicking, tapping menu entries and waiting
 * while the main looper is idled. They read back what is visible on screen, what the latest dialog
 * shows and which messages the server recorded.
 */
package com.pridalor.nm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.view.SubAppView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub API server: the launcher starts with the
 * "HostStr" and "ThumbnailHostStr" settings pointing at the server, and the helpers drive it as a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so one server lives across all tests in the JVM; each test resets it instead of
	 * starting another.
	 */
	protected static StubServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() throws Exception {
		if (server == null)
			server = StubServer.start();
		else
			server.reset();
		// Written with commit before the activity is built, so the launcher reads the stub
		// server's address on its first start.
		prefs().edit().putString("HostStr", server.base()).putString("ThumbnailHostStr", server.base()).commit();
		// Runs after the host settings are written, so a test may add preferences or replace those
		// settings.
		beforeLaunch();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void closeApp() {
		// Walks the activity through pause, stop and destroy, then idles so that work posted
		// during teardown runs before the next test.
		controller.pause().stop().destroy();
		idle();
	}

	/** Override to set preferences before the launcher starts. */
	protected void beforeLaunch() {
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SharedPreferencesName, Context.MODE_PRIVATE);
	}

	/** Logs in through the form and waits for the home screen. */
	protected SubAppView login(String id, String password) throws Exception {
		((EditText) activity.findViewById(R.id.loginIdET)).setText(id);
		((EditText) activity.findViewById(R.id.loginPasswordET)).setText(password);
		click(activity.findViewById(R.id.loginButton));
		// Done once the top fragment is a SubAppView whose view has been created; a failed login
		// ends in the 20 s timeout.
		waitFor(() -> top() instanceof SubAppView && top().getView() != null);
		return (SubAppView) top();
	}

	/** Taps the left menu's entry for the action, as a user does. */
	protected void menu(String action) throws Exception {
		ViewGroup menu = (ViewGroup) top().getView().findViewById(R.id.leftMenuLL);
		for (int i = 0; i < menu.getChildCount(); i++) {
			Object tag = menu.getChildAt(i).getTag();
			// Menu entries are matched by tag, which starts with the action followed by "|||"; the
			// first match is tapped.
			if (tag != null && tag.toString().startsWith(action + "|||")) {
				tap(menu.getChildAt(i));
				return;
			}
		}
		fail("No menu entry " + action);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after 20 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is in real time, not looper time: each pass idles the main looper, checks
		// the condition, then sleeps 20 ms, so background threads and the server get time to
		// answer. An exception from the condition ends the wait at once.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("Timed out waiting");
	}

	/** A touch down and up on the view (for touch listeners), a second after the last one. */
	protected static void tap(View view) {
		// The simulated clock is advanced one second first, so consecutive taps and clicks are
		// spaced a second apart in uptime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Both events share the down time; the up comes 50 ms later at the same spot, (1, 1)
		// within the view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** A click on the view, a second after the last one. */
	protected static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// performClick runs the click listener directly without touch events, so it suits click
		// listeners, not touch listeners.
		view.performClick();
		idle();
	}

	protected Fragment top() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** The text of every shown text view under the view, one per line. */
	protected static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not shown skips its whole subtree, since no child of a hidden parent is
		// visible.
		if (!view.isShown())
			return;
		// a password shows as dots, not as its text
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& !(((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod))
			sb.append(((TextView) view).getText()).append('\n');
		// Buttons and edit fields are TextViews too, so their text is included; children are
		// visited in child order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	/** What the screen shows. */
	protected String text() {
		return text(activity.getWindow().getDecorView());
	}

	/** The messages of the type that the server received, oldest first. */
	protected static List<JSONObject> received(int type) {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		// Iterates over an array copy taken now, so messages the server records meanwhile do not
		// disturb the loop; a message without "Type" counts as type 0.
		for (JSONObject message : server.received.toArray(new JSONObject[0]))
			if (message.optInt("Type") == type)
				messages.add(message);
		return messages;
	}

	/** The last message of the type that the server received, or null. */
	protected static JSONObject lastReceived(int type) {
		List<JSONObject> messages = received(type);
		// The last entry is the newest, since received keeps the server's order.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** What the latest dialog shows, or "" when none is showing. */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A latest dialog that has been dismissed counts as none.
		return (dialog == null || !dialog.isShowing()) ? "" : text(dialog.getWindow().getDecorView());
	}
}
