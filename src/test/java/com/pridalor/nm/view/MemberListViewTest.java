/*
 * Drives the members screen through login and the menu against the stub server, one test per
 * screen task, then the date slider the reminder rests on. open() waits for the list adapter, and
 * names(), row(), detail() and edit() reach members by list position, so positions follow the
 * sorted order checked in listShowsEachRoleSortedByName: position 4 is Oscar Ortega (id 102) and 5
 * is Paula Prospect (id 101). Server effects are checked through the messages the stub received,
 * picked by their Type field, and through the members MembersApi stores for a user. Dialog buttons
 * are matched by their exact label.
 */
package com.pridalor.nm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralaria.dateslider.DateSlider;
import com.bralaria.dateslider.DateTimeSlider;
import com.bralaria.dateslider.MonthDateSlider;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MemberItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.MembersApi;

/**
 * The members screen through the launcher, the login and the menu, against the stub server:
 * one test per task of the screen, then the rules those tasks rest on.
 */
public class MemberListViewTest extends AppTestBase {

	@Override
	protected void beforeLaunch() {
		// The first-time flags are cleared so that open() lands on the list itself; the
		// first-visit test turns the member flag back on in Globals after login.
		prefs().edit().putBoolean(Constants.SharedPreferencesFirstTimeMemberListView, false)
				.putBoolean(Constants.SharedPreferencesFirstTimeProfileView, false).commit();
	}

	@Test
	public void firstVisitShowsTheInfoPageAndContinueLoadsTheList() throws Exception {
		login("1001", "secret");
		Globals.firstTimeMemberListView = true;
		menu("members");
		waitFor(() -> top() instanceof MemberListView && text().contains(activity.getString(R.string.INFO_VIEW_MEMBER_MSG_TAG)));
		// While the info page is shown, no type 9 message has reached the server; Continue then
		// loads all seven members.
		assertNull(sent(9));
		click(top().getView().findViewById(R.id.continueId));
		waitFor(() -> ((MemberListView) top()).filteredMemberList.size() == 7);
		assertFalse(text().contains(activity.getString(R.string.INFO_VIEW_MEMBER_MSG_TAG)));
		assertFalse(prefs().getBoolean(Constants.SharedPreferencesFirstTimeMemberListView, true));
	}

	@Test
	public void listShowsEachRoleSortedByName() throws Exception {
		MemberListView view = open("1001");
		// First name then last name, ignoring case: "carl" comes before "Clara", "Dana" before "Dave".
		assertEquals(Arrays.asList("carl Customer", "Clara Cruz", "Dana Dual", "Dave Distributor", "Oscar Ortega",
				"Paula Prospect", "Zoe Zimmer"), names(view));
		// Each row is name, role label and history line. The history line starts with the server's
		// date converted to local time by history().
		assertEquals("Paula Prospect\nProspect\n" + history("2024-03-06 09:15") + " Watched the welcome video\n", row(view, 5));
		// The shadow drawable shows which resource the row icon was created from: the prospect
		// icon for Paula.
		assertEquals(R.drawable.member_prospect, shadowOf(((ImageView) view.getListAdapter().getView(5, null, view.getListView())
				.findViewById(R.id.memberListIconIV)).getDrawable()).getCreatedFromResId());
		assertTrue(row(view, 0).contains("\nCustomer\n"));
		// Dana Dual holds both roles, and her row shows the Distributor label.
		assertTrue(row(view, 2).contains("\nDistributor\n"));
		assertEquals(View.INVISIBLE, view.getView().findViewById(R.id.emptyListTV).getVisibility());
	}

	@Test
	public void searchByNameFromTheKeyboardAndTheToolbar() throws Exception {
		MemberListView view = open("1001");
		EditText search = (EditText) view.getView().findViewById(R.id.membersearchListET);
		search.setText(" da ");
		// Action code 3 is EditorInfo.IME_ACTION_SEARCH. The trimmed "da" matches only Dana and
		// Dave.
		search.onEditorAction(3);
		idle();
		assertEquals(Arrays.asList("Dana Dual", "Dave Distributor"), names(view));
		click(view.getView().findViewById(R.id.memberkeyboardToolbarLeftEntryB));
		assertEquals("", search.getText().toString());
		assertEquals(7, names(view).size());
		search.setText("nobody");
		// The right toolbar button applies the search too; with no match the empty-list text is
		// shown.
		click(view.getView().findViewById(R.id.memberkeyboardToolbarRightEntryB));
		assertEquals(0, names(view).size());
		assertTrue(view.getView().findViewById(R.id.emptyListTV).isShown());
	}

	@Test
	public void filterByTypeKeepsBothDistributorRoles() throws Exception {
		MemberListView view = open("1001");
		// The Distributor filter also keeps Dana Dual's dual role, and the filter icon switches to
		// the rep drawable.
		filter(view, "Distributor");
		assertEquals(Arrays.asList("Dana Dual", "Dave Distributor"), names(view));
		assertEquals(R.drawable.member_rep, shadowOf(((ImageView) view.getView().findViewById(R.id.memberfilterListIV)).getDrawable()).getCreatedFromResId());
		filter(view, "Customer");
		assertEquals(Arrays.asList("carl Customer", "Clara Cruz"), names(view));
		filter(view, "Prospect");
		assertEquals(Arrays.asList("Oscar Ortega", "Paula Prospect", "Zoe Zimmer"), names(view));
		filter(view, "All");
		assertEquals(7, names(view).size());
	}

	@Test
	public void deleteAfterConfirmingForgetsTheMember() throws Exception {
		MemberListView view = open("1001");
		ListView list = view.getListView();
		// Position 1 in the sorted list is Clara Cruz (id 105).
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		idle();
		assertTrue(dialogText().contains("Do you want to delete \"Clara Cruz\"?"));
		clickDialogButton("Yes");
		// The member leaves the local list at once. The type 63 message and the server's store
		// follow asynchronously, so both are waited for, and seven stored members drop to six.
		assertFalse(names(view).contains("Clara Cruz"));
		waitFor(() -> sent(63) != null);
		waitFor(() -> memberOnServer("1001", 105) == null);
		assertEquals(6, MembersApi.members(server, server.user("1001")).length());
	}

	@Test
	public void viewShowsTheFieldsAndTheHistory() throws Exception {
		MemberListView view = open("1001");
		View detail = detail(view, 5);
		assertEquals("Paula", field(detail, R.id.firstNameTEId));
		assertEquals("Prospect", field(detail, R.id.roleTEId));
		assertEquals("555-0101", field(detail, R.id.telephoneTEId));
		assertEquals("paula@example.com", field(detail, R.id.emailTEId));
		assertEquals("English", field(detail, R.id.languageTV));
		assertEquals("United States", field(detail, R.id.countryTV));
		assertEquals("Met at the spring fair.", field(detail, R.id.notesTEId));
		assertTrue(detail.findViewById(R.id.reminderRowId).isShown());
		LinearLayout history = (LinearLayout) detail.findViewById(R.id.memberDetailHistoryRLId);
		// History entries load after the detail opens, so the test waits for both rows.
		waitFor(() -> history.getChildCount() == 2);
		assertTrue(text(history).contains("Watched the welcome video"));
		// Closed with its own button, then hardware Back leaves the screen.
		tap(detail.findViewById(R.id.memberDetailButtonCancel));
		assertNull(view.getView().findViewById(R.id.memberViewViewRL));
		activity.onBackPressed();
		waitFor(() -> top() instanceof SubAppView);
	}

	@Test
	public void editAndSaveStoresTheChangeOnTheServer() throws Exception {
		MemberListView view = open("1001");
		View edit = edit(view, 4);
		((EditText) edit.findViewById(R.id.firstNameTEId)).setText("Oskar");
		((EditText) edit.findViewById(R.id.telephoneTEId)).setText("555-0999");
		select(edit, R.id.roleSId, "Distributor");
		select(edit, R.id.languageSId, "Deutsch");
		select(edit, R.id.viewMemberCountrySId, "Germany");
		tap(edit.findViewById(R.id.memberSendButtonSave));
		waitFor(() -> dialogText().contains("Oskar Ortega was saved."));
		JSONObject member = memberOnServer("1001", 102);
		assertEquals("Oskar", member.getString("FirstName"));
		assertEquals("555-0999", member.getString("Telephone"));
		// The server stores codes, not spinner labels: Distributor becomes role 1, Deutsch becomes
		// "de" and Germany becomes "DE".
		assertEquals(1, member.getInt("Role"));
		assertEquals("de", member.getString("Language"));
		assertEquals("DE", member.getString("Country"));
		// After the save the edit view is gone, and the detail shows the new values.
		assertNull(view.getView().findViewById(R.id.memberViewEditRL));
		View detail = view.getView().findViewById(R.id.memberViewViewRL);
		assertEquals("Oskar", field(detail, R.id.firstNameTEId));
		assertEquals("Germany", field(detail, R.id.countryTV));
	}

	@Test
	public void editRefusesEachBadInputAndKeepsTheEditView() throws Exception {
		MemberListView view = open("1001");
		View edit = edit(view, 4);
		// The name is 17 characters, one over the limit of 16. The email is 117 letters plus the
		// 12 of "@example.com", giving 129, one over 128.
		String longName = "Abcdefghijklmnopq";
		StringBuilder longEmail = new StringBuilder();
		while (longEmail.length() < 117)
			longEmail.append('a');
		longEmail.append("@example.com");
		// Each case holds first name, last name, email, telephone and expected message. The last
		// case has a telephone, so only the email format fails.
		String[][] cases = {
				{ "", "Ortega", "oscar@example.com", "", "First name is required." },
				{ longName, "Ortega", "oscar@example.com", "", "First name is too long (16 characters at most)." },
				{ "Oscar", "", "oscar@example.com", "", "Last name is required." },
				{ "Oscar", longName, "oscar@example.com", "", "Last name is too long (16 characters at most)." },
				{ "Oscar", "Ortega", "", "", "An email address or a telephone number is required." },
				{ "Oscar", "Ortega", longEmail.toString(), "", "Email is too long (128 characters at most)." },
				{ "Oscar", "Ortega", "oscar@", "555-0102", "oscar@ is not a valid email address." } };
		for (String[] input : cases) {
			((EditText) edit.findViewById(R.id.firstNameTEId)).setText(input[0]);
			((EditText) edit.findViewById(R.id.lastTEId)).setText(input[1]);
			((EditText) edit.findViewById(R.id.emailTEId)).setText(input[2]);
			((EditText) edit.findViewById(R.id.telephoneTEId)).setText(input[3]);
			tap(edit.findViewById(R.id.memberSendButtonSave));
			assertTrue(input[4], dialogText().startsWith("Please correct the following:\n"));
			assertTrue(input[4], dialogText().contains(input[4]));
			clickDialogButton("OK");
			// The same edit view must survive every refusal, and no type 42 message may ever reach
			// the server.
			assertEquals(edit, view.getView().findViewById(R.id.memberViewEditRL));
		}
		assertNull(sent(42));
	}

	@Test
	public void reminderInThePastIsRefusedAndAFutureOneIsSaved() throws Exception {
		MemberListView view = open("1001");
		View edit = edit(view, 4);
		EditText reminder = (EditText) edit.findViewById(R.id.reminderTEId);
		click(reminder);
		// The slider opened by the reminder field is kept on the view, so the test can reach it.
		DateTimeSlider first = (DateTimeSlider) view.dateTimeSliderDialog;
		assertTrue(first.isShowing());
		// Stepping back from the slider's starting point gives a past date, which is refused. The
		// field stays empty and a new slider opens.
		click(first.findViewById(R.id.scrollerPrevTV));
		clickDialogButton(first, "OK");
		assertTrue(dialogText().contains("The date must be in the future."));
		clickDialogButton("OK");
		assertEquals("", reminder.getText().toString());
		DateSlider again = (DateSlider) view.dateTimeSliderDialog;
		assertTrue(again != first && again.isShowing());
		click(again.findViewById(R.id.scrollerNextTV));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		clickDialogButton(again, "OK");
		// A new slider stepped forward once lands on tomorrow, so the field starts with tomorrow's
		// date.
		assertTrue(reminder.getText().toString().startsWith(new SimpleDateFormat("MM-dd-yyyy").format(tomorrow.getTime())));
		tap(edit.findViewById(R.id.memberSendButtonSave));
		waitFor(() -> memberOnServer("1001", 102).has("ReminderScheduleDateTime"));
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The shown local time equals the server's string read as UTC, so the save converts local
		// time to UTC.
		assertEquals(new SimpleDateFormat("MM-dd-yyyy hh:mm a").parse(reminder.getText().toString()),
				utc.parse(memberOnServer("1001", 102).getString("ReminderScheduleDateTime")));
	}

	@Test
	public void reminderOutsideTheUsLocaleIsSavedUnchanged() throws Exception {
		Locale locale = Locale.getDefault();
		// The default locale is switched so the reminder is formatted outside the US, and it is
		// restored in finally so that later tests are unaffected.
		Locale.setDefault(Locale.UK);
		try {
			MemberListView view = open("1001");
			View edit = edit(view, 5);
			tap(edit.findViewById(R.id.memberSendButtonSave));
			waitFor(() -> dialogText().contains("Paula Prospect was saved."));
			// Paula's stored reminder comes back unchanged after a save made in the UK locale.
			assertEquals("2030-06-15 16:00", memberOnServer("1001", 101).getString("ReminderScheduleDateTime"));
			// where AM and PM are written otherwise too
			Locale.setDefault(Locale.KOREA);
			// The detail's save button opens the edit view, and that view's save sends a second
			// type 42 message.
			tap(view.getView().findViewById(R.id.memberViewViewRL).findViewById(R.id.memberSendButtonSave));
			tap(view.getView().findViewById(R.id.memberViewEditRL).findViewById(R.id.memberSendButtonSave));
			waitFor(() -> received(42).size() == 2);
			assertEquals("2030-06-15 16:00", lastReceived(42).getJSONObject("Member").optString("ReminderScheduleDateTime"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void notesAreSentOnBackAndOnDoneThenBackClosesTheDetailAndTheScreen() throws Exception {
		MemberListView view = open("1001");
		View detail = detail(view, 5);
		click(detail.findViewById(R.id.notesTEId));
		EditText notes = (EditText) detail.findViewById(R.id.memberDetailNotesTEId);
		assertEquals("Met at the spring fair.", notes.getText().toString());
		notes.setText("Back saves.");
		// Back closes the notes editor and also sends the edited notes to the server.
		activity.onBackPressed();
		idle();
		assertNull(detail.findViewById(R.id.memeberDetailNotesParentRL));
		waitFor(() -> "Back saves.".equals(memberOnServer("1001", 101).getString("Notes")));

		tap(detail.findViewById(R.id.memberDetailButtonRight));
		((EditText) detail.findViewById(R.id.memberDetailNotesTEId)).setText("Call on Monday.");
		// Done closes the editor, sends the notes and updates the notes field in the detail.
		tap(detail.findViewById(R.id.memberDetailNotesButtonDone));
		assertNull(detail.findViewById(R.id.memeberDetailNotesParentRL));
		waitFor(() -> "Call on Monday.".equals(memberOnServer("1001", 101).getString("Notes")));
		assertEquals("Call on Monday.", field(detail, R.id.notesTEId));

		// The first Back closes the detail and keeps the screen; the second Back leaves it.
		activity.onBackPressed();
		idle();
		assertNull(view.getView().findViewById(R.id.memberViewViewRL));
		assertTrue(top() == view);
		activity.onBackPressed();
		waitFor(() -> top() instanceof SubAppView);
	}

	@Test
	public void aRefusedReplyShowsTheServersText() throws Exception {
		MemberListView view = open("1001");
		// The server's first stored member is dropped, so the detail request is refused with the
		// server's own text.
		MembersApi.members(server, server.user("1001")).remove(0);
		detail(view, 5);
		waitFor(() -> dialogText().contains("This member is no longer in your list."));
	}

	@Test
	public void shareOpensTheMediaGrid() throws Exception {
		open("1001");
		// The right footer button opens the media grid, and the left one opens the send view.
		tap(top().getView().findViewById(R.id.memberButtonFooterRight));
		waitFor(() -> top() instanceof MediaGridView);
	}

	@Test
	public void newMemberOpensTheSendView() throws Exception {
		open("1001");
		tap(top().getView().findViewById(R.id.memberButtonFooterLeft));
		waitFor(() -> top() instanceof SendView);
	}

	@Test
	public void newMemberSendsAProspectWithoutProfileToTheProfile() throws Exception {
		open("2002");
		tap(top().getView().findViewById(R.id.memberButtonFooterLeft));
		// User 2002 has no profile, so New member shows the prospect notice, whose OK leads to the
		// profile screen.
		assertTrue(dialogText().contains(activity.getString(R.string.PROSPECT_CANT_SHARE_MSG_TAG)));
		clickDialogButton("OK");
		waitFor(() -> top() instanceof ProfileView);
	}

	@Test
	public void toolbarBackLeavesTheScreen() throws Exception {
		open("1001");
		tap(top().getView().findViewById(R.id.memberButtonMainMenuSubMainList2));
		waitFor(() -> top() instanceof SubAppView);
	}

	@Test
	public void monthDateSliderHandsBackTheChosenMonth() throws Exception {
		Calendar[] chosen = new Calendar[1];
		// Starting on 10 March 2024, two Next clicks move the month to May, and OK passes that
		// Calendar to the listener.
		MonthDateSlider slider = new MonthDateSlider(activity, (v, date) -> chosen[0] = date, new GregorianCalendar(2024, Calendar.MARCH, 10));
		slider.show();
		idle();
		assertTrue(text(slider.getWindow().getDecorView()).contains("Month: 03"));
		click(slider.findViewById(R.id.scrollerNextTV));
		click(slider.findViewById(R.id.scrollerNextTV));
		assertTrue(text(slider.getWindow().getDecorView()).contains("Month: 05"));
		clickDialogButton(slider, "OK");
		assertEquals(Calendar.MAY, chosen[0].get(Calendar.MONTH));
		assertEquals(2024, chosen[0].get(Calendar.YEAR));
	}

	private MemberListView open(String user) throws Exception {
		login(user, "secret");
		menu("members");
		// The wait ends only once the list adapter is set, so names() and row() can run at once.
		waitFor(() -> top() instanceof MemberListView && ((MemberListView) top()).getListAdapter() != null);
		return (MemberListView) top();
	}

	private static List<String> names(MemberListView view) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getListAdapter().getCount(); i++) {
			MemberItem member = (MemberItem) view.getListAdapter().getItem(i);
			names.add(member.firstName + " " + member.lastName);
		}
		return names;
	}

	/** A row's name, role label and history, one per line. */
	private static String row(MemberListView view, int position) {
		// A fresh row view is built for each call, since no convertView is passed.
		View row = view.getListAdapter().getView(position, null, view.getListView());
		return field(row, R.id.memberListNameTV) + "\n" + field(row, R.id.memberListRoleTV) + "\n" + field(row, R.id.videoViewedTV) + "\n";
	}

	/** How the list and the history show a server date: local date and time. */
	private static String history(String serverDate) throws Exception {
		// The server date is read as UTC and formatted in the default zone. For example,
		// "2024-03-06 09:15" in a UTC+1 zone gives "2024-03-06 10:15".
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(utc.parse(serverDate));
	}

	private void filter(MemberListView view, String label) throws Exception {
		click(view.getView().findViewById(R.id.memberfilterListB));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each row of the filter dialog holds its label as the second child. Tapping the label
		// closes the dialog, and an unknown label fails the test.
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.listSearchByLL);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView lbl = (TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(1);
			if (lbl.getText().toString().equals(label)) {
				tap(lbl);
				assertFalse(dialog.isShowing());
				return;
			}
		}
		throw new AssertionError("No filter " + label);
	}

	private View detail(MemberListView view, int position) throws Exception {
		ListView list = view.getListView();
		// The click uses a freshly built row, and the position also serves as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		return view.getView().findViewById(R.id.memberViewViewRL);
	}

	private View edit(MemberListView view, int position) throws Exception {
		View detail = detail(view, position);
		// The detail's save button opens the edit view, which carries a save button with the same
		// id.
		tap(detail.findViewById(R.id.memberSendButtonSave));
		return view.getView().findViewById(R.id.memberViewEditRL);
	}

	private static String field(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void select(View view, int id, String item) {
		Spinner spinner = (Spinner) view.findViewById(id);
		// The loop does not stop at a match; the final assertion fails if no item carries the
		// label.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(item))
				spinner.setSelection(i);
		assertEquals(item, spinner.getSelectedItem().toString());
	}

	private JSONObject sent(int type) {
		// Locked because the stub server appends to this list on its own thread. Returns the first
		// message of the type, or null if none arrived.
		synchronized (server.received) {
			for (JSONObject message : server.received)
				if (message.optInt("Type") == type)
					return message;
		}
		return null;
	}

	private JSONObject memberOnServer(String user, int memberId) throws Exception {
		// Linear scan of the stored members; returns null when the id is gone, which the delete
		// test waits for.
		JSONArray members = MembersApi.members(server, server.user(user));
		for (int i = 0; i < members.length(); i++)
			if (members.getJSONObject(i).getInt("MemberId") == memberId)
				return members.getJSONObject(i);
		return null;
	}

	private static void clickDialogButton(String label) {
		clickDialogButton(ShadowDialog.getLatestDialog(), label);
	}

	private static void clickDialogButton(Dialog dialog, String label) {
		Button button = findButton(dialog.getWindow().getDecorView(), label);
		if (button == null)
			throw new AssertionError("No button " + label);
		click(button);
	}

	/**
	 * Searches depth-first and returns the first Button whose text equals the label exactly, or
	 * null.
	 */
	private static Button findButton(View view, String label) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(label))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = findButton(((ViewGroup) view).getChildAt(i), label);
				if (button != null)
					return button;
			}
		return null;
	}
}
