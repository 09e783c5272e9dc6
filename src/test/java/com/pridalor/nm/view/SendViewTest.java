/*
 * Walks the send screen from three entry points and checks both what it shows and what reaches the
 * stub server. Helpers find views under the top fragment, walk view trees for a list or a labelled
 * button, fill the recipient fields, read the method buttons with their server tags, and pick
 * spinner entries. Each test taps Send through the steps and asserts on the messages the server
 * recorded, fetched by Type, and on the intents the activity started. Contacts stands in for the
 * phone's address book, and install registers package names so the screen offers chat-app methods.
 * beforeLaunch skips the member and video list first-visit pages.
 */
package com.pridalor.nm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.Lib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.MembersApi;
import stubserver.SendApi;

/**
 * SendView through the launcher, the login and the menu against the stub server: MEMBER
 * from the member list, EVENT from the event list, VIDEO from a media cell; then the checks of
 * the recipient fields and of the send methods.
 */
public class SendViewTest extends AppTestBase {

	/** A contact "Eve Stone" with two phone numbers and an email address. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers by the end of the URI path: phones and emails get their values in data1 and
		 * their type in data2; any other URI gets the name row, with the given name in data2 and
		 * the family name in data3, as the structured-name columns are laid out.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"data1", "data2", "data3"});
			if (uri.getPath().endsWith("phones")) {
				// The first number has a space in it, and the video test expects it to be shown as
				// 5550100.
				cursor.addRow(new Object[]{"555 0100", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
				cursor.addRow(new Object[]{"5550199", ContactsContract.CommonDataKinds.Phone.TYPE_HOME, null});
			} else if (uri.getPath().endsWith("emails")) {
				cursor.addRow(new Object[]{"eve@example.com", ContactsContract.CommonDataKinds.Email.TYPE_HOME, null});
			} else {
				cursor.addRow(new Object[]{null, "Eve", "Stone"});
			}
			return cursor;
		}

		/**
		 * The provider is only ever queried, so the type and write methods report nothing done.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Override
	protected void beforeLaunch() {
		// Both list screens open directly, without their first-visit info pages.
		prefs().edit().putBoolean("SharedPreferencesFirstTimeMemberListView", false)
				.putBoolean("SharedPreferencesFirstTimeVideoListView", false).commit();
	}

	/**
	 * Looks only under the top fragment's view, so that view must already exist.
	 */
	View view(int id) {
		return top().getView().findViewById(id);
	}

	/**
	 * Depth-first search that returns the first ListView found, or null; it is used on a dialog's
	 * decor view, where the list has no known id.
	 */
	static ListView listIn(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView lv = listIn(((ViewGroup) v).getChildAt(i));
				if (lv != null)
					return lv;
			}
		return null;
	}

	/**
	 * The same depth-first walk, matching a Button by its exact label text.
	 */
	static Button buttonIn(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = buttonIn(((ViewGroup) v).getChildAt(i), label);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Picks the first entry of the latest list dialog. */
	static void pickFirstInDialog() {
		// The shadow's item click calls the list's item click listener for position 0, as a tap on
		// the first entry would.
		shadowOf(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
		idle();
	}

	void type(String first, String last, String phone, String email) {
		((EditText) view(R.id.firstNameTEId)).setText(first);
		((EditText) view(R.id.lastNameTEId)).setText(last);
		((EditText) view(R.id.telephoneTEId)).setText(phone);
		((EditText) view(R.id.emailTEId)).setText(email);
	}

	/** The send-by view's method buttons, each tagged with its server tag. */
	List<Button> methodButtons() {
		List<Button> buttons = new ArrayList<Button>();
		// Each child of the send-by layout is one method row; its second child is a group whose
		// first child is the button and whose third child is the check mark that checkOf reads.
		ViewGroup ll = (ViewGroup) view(R.id.viewsendbyLL);
		for (int i = 0; i < ll.getChildCount(); i++)
			buttons.add((Button) ((ViewGroup) ((ViewGroup) ll.getChildAt(i)).getChildAt(1)).getChildAt(0));
		return buttons;
	}

	List<Integer> methodTags() {
		List<Integer> tags = new ArrayList<Integer>();
		for (Button b : methodButtons())
			tags.add((Integer) b.getTag());
		return tags;
	}

	/** A method button's check mark (the third view of its row's middle). */
	static View checkOf(Button b) {
		return ((ViewGroup) b.getParent()).getChildAt(2);
	}

	/**
	 * A touch down and up at the middle of the view's place on the screen, handed to the window as
	 * a finger's is: it reaches the view only where the view shows.
	 */
	void touchOnScreen(View view) {
		// Runs a simulated second of pending main-looper work first, so the position read next is
		// where the view has settled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Middle of the view in window coordinates: a view at (0, 300) that is 400 by 200 px is
		// touched at (200, 400).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Sending the events through the decor view instead of the button lets whatever covers
		// that point take the touch.
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, so it counts as a tap and not a long press.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * Clicks every button carrying the tag, and does nothing when that tag is not offered.
	 */
	void chooseMethod(int serverTag) {
		for (Button b : methodButtons())
			if ((Integer) b.getTag() == serverTag)
				click(b);
	}

	/**
	 * Adds the package to the shadow package manager so the app finds it installed; tests use this
	 * to make chat-app methods appear.
	 */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(Globals.currentActivity.getPackageManager()).installPackage(info);
	}

	/**
	 * Selects the entry equal to the name and leaves the selection unchanged when none matches;
	 * idle() lets the change that the selection causes take place.
	 */
	void selectSpinner(int id, String name) {
		Spinner spinner = (Spinner) view(id);
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(name))
				spinner.setSelection(i);
		idle();
	}

	/** Opens MEMBER mode from the member list and waits for the template list. */
	void openFromMemberList() throws Exception {
		login("1001", "secret");
		menu("members");
		waitFor(() -> top() instanceof MemberListView && view(R.id.memberButtonFooterLeft) != null);
		// The member list's left footer button opens the send screen, which is ready once a
		// template title shows.
		tap(view(R.id.memberButtonFooterLeft));
		waitFor(() -> top() instanceof SendView && text().contains("Coffee chat"));
	}

	/** The template list's rows: category headers and template titles. */
	String templateRows() {
		ListView templates = (ListView) view(R.id.templateList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < templates.getCount(); i++) {
			// A template row has a Title and a category header only a Category, so the Title
			// lookup falls back to Category.
			JSONObject row = (JSONObject) templates.getItemAtPosition(i);
			rows.add(row.optString("Title", row.optString("Category")));
		}
		return rows.toString();
	}

	/** Opens a template's preview, then goes on to the name view. */
	void previewAndGoOn(String title) throws Exception {
		ListView templates = (ListView) view(R.id.templateList);
		// Only laid-out children are searched, so the title must be on screen; every matching
		// child is clicked.
		for (int i = 0; i < templates.getChildCount(); i++)
			if (text(templates.getChildAt(i)).contains(title))
				click(templates.getChildAt(i));
		// The preview is ready once its web view has been handed HTML.
		waitFor(() -> shadowOf((WebView) view(R.id.templatePreviewWV)).getLastLoadDataWithBaseURL() != null);
		// Send on the preview moves on to the name view.
		tap(view(R.id.ButtonSend));
	}

	@Test
	public void memberInvitedByServerEmailWithAReminder() throws Exception {
		openFromMemberList();
		// The category header comes first, then the titles, for the default country and language.
		assertEquals("[Invitations, Coffee chat, Business opportunity, Follow-up, Checking in]", templateRows());
		// Each spinner change refilters the templates: the same language in another country gives
		// a different template.
		selectSpinner(R.id.sendInvitationTemplateListLanguageSpinner, "Spanish");
		assertEquals("[Invitaciones, Un cafe]", templateRows());
		selectSpinner(R.id.sendInvitationTemplateListCountrySpinner, "Canada");
		selectSpinner(R.id.sendInvitationTemplateListLanguageSpinner, "French");
		assertEquals("[Invitations, Un cafe ensemble]", templateRows());
		// Back to the defaults before the preview is opened.
		selectSpinner(R.id.sendInvitationTemplateListCountrySpinner, "United States");
		selectSpinner(R.id.sendInvitationTemplateListLanguageSpinner, "English");

		previewAndGoOn("Coffee chat");
		// Opening the preview sent a Type 45 message with the chosen template's id.
		assertTrue(lastReceived(45).getInt("TemplateId") == 101);
		type("Nora", "Quinn", "", "nora@example.com");
		// Send on the name view shows a summary with the name and the email.
		tap(view(R.id.ButtonSend));
		assertTrue(text(top().getView()).contains("Nora Quinn\nnora@example.com"));
		// Two backs return to the preview, which is now rendered with the typed name.
		activity.onBackPressed();
		activity.onBackPressed();
		waitFor(() -> view(R.id.templatePreviewWV) != null && shadowOf((WebView) view(R.id.templatePreviewWV))
				.getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((WebView) view(R.id.templatePreviewWV)).getLastLoadDataWithBaseURL().data.contains("Hi Nora Quinn,"));
		// Three Sends step to the method view, where tag 2 is chosen, and one more reaches the
		// reminder choices.
		tap(view(R.id.ButtonSend));
		tap(view(R.id.ButtonSend));
		tap(view(R.id.ButtonSend));
		chooseMethod(2);
		tap(view(R.id.ButtonSend));
		for (int i = 0; i < 4; i++)
			assertTrue(text(top().getView()).contains(Globals.reminderButtonChoices.get(i)));
		// The second reminder button, whose day count is entry 1 of Globals.reminderButtonToDays.
		tap(view(R.id.viewInvitationReminderBtn2));
		waitFor(() -> dialogText().contains("The invitation was emailed to Nora Quinn."));

		// The Type 5 message carries the recipient, and tag 2 is sent as Method 0 with
		// MethodEmailServer "1".
		JSONObject recipient = lastReceived(5).getJSONArray("Recipients").getJSONObject(0);
		assertEquals("1", recipient.getString("MethodEmailServer"));
		assertEquals(0, recipient.getInt("Method"));
		// Expected reminder: today plus the second choice's days, formatted as a UTC date; only
		// the date prefix is compared.
		Calendar reminder = Calendar.getInstance();
		reminder.add(Calendar.DATE, Globals.reminderButtonToDays.get(1));
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertTrue(recipient.getString("ReminderScheduleDateTime").startsWith(utc.format(reminder.getTime())));
		// The method just used becomes the remembered default tag.
		assertEquals(2, Globals.inviteSendToKeyDefaultServerTag);
		click(buttonIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
		waitFor(() -> top() instanceof MemberListView);
		// The new recipient must be in the member list with role 2 and in the stub server's member
		// data.
		boolean listed = false;
		for (com.pridalor.nm.model.MemberItem member : ((MemberListView) top()).memberList)
			listed |= member.firstName.equals("Nora") && member.role == 2;
		assertTrue(listed);
		assertTrue(MembersApi.members(server, server.user("1001")).toString().contains("\"FirstName\":\"Nora\",\"LastName\":\"Quinn\""));
	}

	/** Opens the event list (past its first-visit hint) and an event's SendView. */
	void openEvent() throws Exception {
		login("1001", "secret");
		menu("events");
		// On a first visit the event list sits behind its info page, so either screen ends the
		// first wait.
		waitFor(() -> top() instanceof InfoView || top() instanceof EventListView && text().contains("Spring open house"));
		if (top() instanceof InfoView)
			click(view(R.id.continueId));
		waitFor(() -> top() instanceof EventListView && text().contains("Spring open house"));
		// Opens the first event's send screen.
		shadowOf(((EventListView) top()).getListView()).performItemClick(0);
		waitFor(() -> top() instanceof SendView);
	}

	/** The member overlay's rows as "name status". */
	String overlayRows() {
		ListView list = (ListView) view(R.id.memberList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Name and status joined by a space and trimmed, so a row with no status has no
			// trailing space.
			rows.add((((TextView) row.findViewById(R.id.sendMemberListRowNameTV)).getText() + " "
					+ ((TextView) row.findViewById(R.id.sendMemberListRowStatusTV)).getText()).trim());
		}
		return rows.toString();
	}

	@Test
	public void eventInviteOfAMemberByTextFromTheEventList() throws Exception {
		openEvent();
		// Getting past the event list cleared its first-visit flag.
		assertFalse(Globals.firstTimeEventListView);
		click(view(R.id.ViewSendButtonMemberListRL));
		waitFor(() -> view(R.id.memberList) != null);
		// The overlay lists seven members before any filter.
		assertEquals(7, ((ListView) view(R.id.memberList)).getCount());
		assertTrue(overlayRows().contains("Paula Prospect Attending"));
		((EditText) view(R.id.sendListDialogSearchListET)).setText("osc");
		// The keyboard toolbar's right button applies the typed filter, which leaves one member.
		click(view(R.id.sendListDialogkeyboardToolbarRightEntryB));
		assertEquals("[Oscar Ortega]", overlayRows());
		ListView list = (ListView) view(R.id.memberList);
		// Clicking the bound row selects that member, and closing the overlay fills the recipient
		// fields.
		list.getAdapter().getView(0, null, list).performClick();
		click(view(R.id.radioListCloseBtn));
		assertEquals("Oscar", ((EditText) view(R.id.firstNameTEId)).getText().toString());
		// A chosen member's telephone field is locked.
		assertFalse(view(R.id.telephoneTEId).isEnabled());
		tap(view(R.id.ButtonSend));
		assertTrue(text(top().getView()).contains("Oscar Ortega\n555-0102"));
		// On to the method view.
		tap(view(R.id.ButtonSend));
		// Text and Email: each row shows whole at its 65 dp inside the scroll view, and a touch on
		// it chooses it.
		assertEquals("[1, 2]", methodTags().toString());
		View scroll = view(R.id.memberSendSV);
		Rect shown = new Rect();
		for (Button b : methodButtons()) {
			// Each button must be 65 dp tall, wholly visible, and inside the scroll view's visible
			// area, so that a real touch can reach it.
			assertEquals(Lib.convertDpToPixel(activity, 65), b.getHeight());
			assertTrue(b.getGlobalVisibleRect(shown) && shown.height() == b.getHeight());
			Rect inScroll = new Rect();
			scroll.getGlobalVisibleRect(inScroll);
			assertTrue(inScroll.contains(shown));
		}
		// A touch chooses: the check mark moves to the touched row and leaves the other one.
		touchOnScreen(methodButtons().get(1));
		assertEquals(View.VISIBLE, checkOf(methodButtons().get(1)).getVisibility());
		touchOnScreen(methodButtons().get(0));
		assertEquals(View.VISIBLE, checkOf(methodButtons().get(0)).getVisibility());
		assertEquals(View.INVISIBLE, checkOf(methodButtons().get(1)).getVisibility());
		tap(view(R.id.ButtonSend));
		// The send ends back on the event list once the Type 60 receipt is recorded.
		waitFor(() -> top() instanceof EventListView && lastReceived(60) != null);

		// Type 32 carries the event invite with only the member's id, and Method 1 for a text.
		JSONObject event = lastReceived(32).getJSONObject("Event");
		assertEquals("{\"MemberId\":102}", event.getJSONArray("Invitees").getJSONObject(0).toString());
		assertEquals(1, event.getInt("Method"));
		// The text goes out as an ACTION_SENDTO intent to an smsto: URI, with the body in
		// sms_body.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:555-0102", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Hi Oscar, join me at Spring open house"));
		// The receipt reports success and repeats the exact body that was sent.
		JSONObject receipt = lastReceived(60).getJSONObject("Sms");
		assertEquals(1, receipt.getInt("Success"));
		assertEquals(sms.getStringExtra("sms_body"), receipt.getString("SmsText"));
		waitFor(() -> dialogText().contains("The text message is ready for Oscar Ortega."));

		shadowOf(((EventListView) top()).getListView()).performItemClick(0);
		waitFor(() -> top() instanceof SendView);
		click(view(R.id.ViewSendButtonMemberListRL));
		waitFor(() -> view(R.id.memberList) != null);
		// Reopening the event shows the member as already invited.
		assertTrue(overlayRows().contains("Oscar Ortega Invited"));

		// Again by text, with no messaging app to take it: one failure receipt and one alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list = (ListView) view(R.id.memberList);
		// Found by name rather than by a fixed position.
		list.getAdapter().getView(rowOf(list, "Oscar Ortega"), null, list).performClick();
		click(view(R.id.radioListCloseBtn));
		tap(view(R.id.ButtonSend));
		tap(view(R.id.ButtonSend));
		// The method view opens with tag 1, the first method, already checked.
		assertEquals(View.VISIBLE, checkOf(methodButtons().get(0)).getVisibility());
		tap(view(R.id.ButtonSend));
		waitFor(() -> top() instanceof EventListView && dialogText().contains("The text message is ready for Oscar Ortega.")
				&& received(60).size() >= 2);
		// Waits in real time and runs pending work once more, so a late extra receipt or alert
		// would also be counted.
		Thread.sleep(1000);
		idle();
		List<JSONObject> receipts = received(60);
		assertEquals(2, receipts.size());
		// The second receipt reports failure.
		assertEquals(0, receipts.get(1).getJSONObject("Sms").getInt("Success"));
		String failed = activity.getString(R.string.SMS_FAILED_MSG_TAG);
		// Exactly one alert with the failure text must still be showing.
		int alerts = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && text(dialog.getWindow().getDecorView()).contains(failed))
				alerts++;
		assertEquals(1, alerts);
	}

	/**
	 * Binds each row afresh and matches its name text exactly; fails the test when no row matches.
	 */
	static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++)
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.sendMemberListRowNameTV)).getText()
					.toString().equals(name))
				return i;
		throw new AssertionError("No row " + name);
	}

	@Test
	public void videoSharedWithAContactByWhatsAppFromAMediaCell() throws Exception {
		// The installed chat package and the fake provider under the contacts authority make the
		// address-book pick resolve to Contacts.
		install("com.whatsapp");
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		login("1001", "secret");
		menu("media");
		waitFor(() -> top() instanceof MediaGridView && ((MediaGridView) top()).mediaGridAdapter != null);
		// Each video has its own template, which names it: the template ties the send to its video.
		assertEquals(101201, shareAndPreview("Welcome to the team", 101));
		assertTrue(previewHtml().contains("this video: Welcome to the team.</p><p><a href=\"http://youtu.be/vWelcome01\">"));
		// Back to the grid and on to a second video, to show that the preview follows the cell
		// that was tapped.
		activity.onBackPressed();
		waitFor(() -> top() instanceof MediaGridView);
		assertEquals(111201, shareAndPreview("Chocolate shake", 111));
		assertTrue(previewHtml().contains("this video: Chocolate shake.</p><p><a href=\"http://youtu.be/vChocShake\">"));
		tap(view(R.id.ButtonSend));
		assertTrue(text(top().getView()).contains("Chocolate shake"));

		click(view(R.id.ViewSendButtonMemberListRL));
		waitFor(() -> view(R.id.memberList) != null);
		// Opening the member overlay sent a Type 37 message for the current video.
		assertEquals(111, lastReceived(37).getJSONObject("Video").getInt("VideoId"));
		assertEquals(7, ((ListView) view(R.id.memberList)).getCount());
		// Closed without picking anyone, because the recipient comes from the address book
		// instead.
		click(view(R.id.radioListCloseBtn));

		click(view(R.id.ViewSendButtonAddressBookRL));
		// The address book opens with ACTION_PICK, and the result hands back contact 7's URI,
		// which Contacts answers whatever the id.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		idle();
		// The screen asks which number and then which email, and the first of each is taken.
		assertTrue(dialogText().contains("Choose a telephone number"));
		pickFirstInDialog();
		assertTrue(dialogText().contains("Choose an email address"));
		pickFirstInDialog();
		assertTrue(text(top().getView()).contains("Eve Stone\n5550100\neve@example.com"));
		tap(view(R.id.ButtonSend));
		// Tag 13 is one of the chat-app methods, offered because its package is installed.
		chooseMethod(13);
		tap(view(R.id.ButtonSend));
		tap(view(R.id.viewInvitationReminderBtn1));
		waitFor(() -> dialogText().contains("Share to WhatsApp"));

		// Recorded as Method 1 with MethodApp 3.
		JSONObject recipient = lastReceived(5).getJSONArray("Recipients").getJSONObject(0);
		assertEquals(1, recipient.getInt("Method"));
		assertEquals(3, recipient.getInt("MethodApp"));
		// The share text is the greeting with the first name, then the video title and its link.
		String text = "Hi Eve, I think you will like this video: Chocolate shake http://youtu.be/vChocShake";
		assertTrue(dialogText().contains(text));
		// The same text is put on the clipboard as well as shown in the dialog.
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The dialog's start button launches the chat app, restricted to its package, with the
		// text as EXTRA_TEXT.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.send_to_chat_start_btn));
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp", chat.getPackage());
		assertEquals(text, chat.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(top() instanceof MediaGridView);
		// The stub server's last stored invitation is for video 111.
		JSONArray invitations = SendApi.invitations(server.user("1001"));
		assertEquals(111, invitations.getJSONObject(invitations.length() - 1).getInt("VideoId"));
	}

	/** Shares the media cell's video; returns the TemplateId of the preview that opens. */
	int shareAndPreview(String title, int videoId) throws Exception {
		// MediaGridTest.cell finds the grid cell by title; its share button opens the send screen
		// straight at the preview.
		click(MediaGridTest.cell((MediaGridView) top(), title).shareB);
		waitFor(() -> top() instanceof SendView && view(R.id.templatePreviewWV) != null
				&& shadowOf((WebView) view(R.id.templatePreviewWV)).getLastLoadDataWithBaseURL() != null);
		// Type 44 carried the video id, and Type 45 the id of the template being previewed.
		assertEquals(videoId, lastReceived(44).getInt("VideoId"));
		return lastReceived(45).getInt("TemplateId");
	}

	String previewHtml() {
		return shadowOf((WebView) view(R.id.templatePreviewWV)).getLastLoadDataWithBaseURL().data;
	}

	/** Types the recipient and presses Send; returns the error alert's text ("" when none). */
	String check(String first, String last, String phone, String email) {
		type(first, last, phone, email);
		tap(view(R.id.ButtonSend));
		String errors = dialogText();
		// Dismissed so the next check starts with no alert showing.
		if (errors.length() > 0)
			ShadowDialog.getLatestDialog().dismiss();
		return errors;
	}

	@Test
	public void recipientChecksShowEachError() throws Exception {
		openEvent();
		// All fields empty: every field's error appears, joined in one alert.
		String errors = check("", "", "", "");
		assertTrue(errors.contains("First name is required. Last name is required. An email address or a telephone number is required."));
		// 17 letters is one over the 16 limit; seven of them plus a 12-character domain give 131
		// characters, over the 128 limit.
		String seventeen = "Abcdefghijklmnopq";
		String longEmail = seventeen + seventeen + seventeen + seventeen + seventeen + seventeen + seventeen + "@example.com";
		errors = check(seventeen, seventeen, "", longEmail);
		assertTrue(errors.contains("First name is too long (16 characters at most). Last name is too long (16 characters at most). "
				+ "Email is too long (128 characters at most)."));
		assertTrue(check("Ann", "Lee", "", "ann@").contains("ann@ is not a valid email address."));
		// 16 letters and a telephone without an email pass, since either contact detail is enough.
		assertEquals("", check(seventeen.substring(1), "Lee", "5550100", ""));
		assertTrue(text(top().getView()).contains(seventeen.substring(1) + " Lee\n5550100"));

		// Once a chat app is installed, a name with neither telephone nor email passes after going
		// back.
		install("jp.naver.line.android");
		activity.onBackPressed();
		idle();
		assertEquals("", check("Ann", "Lee", "", ""));

		// A chat app needs no telephone: the server takes the send as the app does, and Ann
		// becomes a prospect.
		tap(view(R.id.ButtonSend));
		// Tag 15 is the other chat app; choosing it records Method 1, MethodApp 5 and no
		// Telephone.
		chooseMethod(15);
		tap(view(R.id.ButtonSend));
		waitFor(() -> dialogText().contains("Share to LINE"));
		JSONObject event = lastReceived(32).getJSONObject("Event");
		assertEquals(1, event.getInt("Method"));
		assertEquals(5, event.getInt("MethodApp"));
		assertFalse(event.getJSONArray("Invitees").getJSONObject(0).has("Telephone"));
		assertTrue(MembersApi.members(server, server.user("1001")).toString().contains("\"FirstName\":\"Ann\",\"LastName\":\"Lee\""));
	}

	@Test
	public void sendMethodsOfferedCheckedAndPacked() throws Exception {
		install("com.whatsapp");
		install("jp.naver.line.android");
		openFromMemberList();
		previewAndGoOn("Coffee chat");
		type("Nora", "Quinn", "5550142", "");
		tap(view(R.id.ButtonSend));
		tap(view(R.id.ButtonSend));
		// With both chat packages installed, the method view offers five tags in this order.
		assertEquals("[1, 2, 31, 13, 15]", methodTags().toString());
		// Tag 31 needs an email: without one it refuses with an alert and hides Send.
		chooseMethod(31);
		assertTrue(dialogText().contains("There is no email address. Please select another method."));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(View.INVISIBLE, view(R.id.ButtonSend).getVisibility());

		// Back twice to the name view to add the email.
		activity.onBackPressed();
		activity.onBackPressed();
		idle();
		type("Nora", "Quinn", "5550142", "nora@example.com");
		tap(view(R.id.ButtonSend));
		tap(view(R.id.ButtonSend));
		chooseMethod(31);
		tap(view(R.id.ButtonSend));
		tap(view(R.id.viewInvitationReminderBtn1));
		waitFor(() -> top() instanceof MemberListView);

		// Tag 31 is recorded as Method 0 with MethodApp 11, and the first reminder button leaves
		// no reminder date.
		JSONObject recipient = lastReceived(5).getJSONArray("Recipients").getJSONObject(0);
		assertEquals(0, recipient.getInt("Method"));
		assertEquals(11, recipient.getInt("MethodApp"));
		assertFalse(recipient.has("ReminderScheduleDateTime"));
		// The email goes through a chooser whose inner intent has the address in its data, the
		// template's subject, and a body that starts with the greeting.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("nora@example.com", email.getData().getSchemeSpecificPart());
		assertEquals("Coffee this week?", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi Nora Quinn,"));
	}
}
