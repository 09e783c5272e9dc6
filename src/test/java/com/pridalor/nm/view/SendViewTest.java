package com.pridalor.nm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.MembersApi;

/**
 * SendView's jobs through the launcher, the login and the menu against the stub server: MEMBER
 * from the member list, EVENT from the event list, VIDEO from a media cell; then the checks of
 * the recipient fields and of the send methods.
 */
public class SendViewTest extends AppTestBase {

	/** A contact "Eve Stone" with two phone numbers and an email address. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"data1", "data2", "data3"});
			if (uri.getPath().endsWith("phones")) {
				cursor.addRow(new Object[]{"555 0100", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
				cursor.addRow(new Object[]{"5550199", ContactsContract.CommonDataKinds.Phone.TYPE_HOME, null});
			} else if (uri.getPath().endsWith("emails")) {
				cursor.addRow(new Object[]{"eve@example.com", ContactsContract.CommonDataKinds.Email.TYPE_HOME, null});
			} else {
				cursor.addRow(new Object[]{null, "Eve", "Stone"});
			}
			return cursor;
		}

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
		prefs().edit().putBoolean("SharedPreferencesFirstTimeMemberListView", false)
				.putBoolean("SharedPreferencesFirstTimeVideoListView", false).commit();
	}

	View view(int id) {
		return top().getView().findViewById(id);
	}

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

	void chooseMethod(int serverTag) {
		for (Button b : methodButtons())
			if ((Integer) b.getTag() == serverTag)
				click(b);
	}

	JSONObject lastReceived(int type) throws Exception {
		for (int i = server.received.size() - 1; i >= 0; i--)
			if (server.received.get(i).getInt("Type") == type)
				return server.received.get(i);
		return null;
	}

	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(Globals.currentActivity.getPackageManager()).installPackage(info);
	}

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
		click(view(R.id.memberButtonFooterLeft));
		waitFor(() -> top() instanceof SendView && text().contains("Coffee chat"));
	}

	/** Opens a template's preview, then goes on to the name view. */
	void previewAndGoOn(String title) throws Exception {
		ListView templates = (ListView) view(R.id.templateList);
		for (int i = 0; i < templates.getChildCount(); i++)
			if (text(templates.getChildAt(i)).contains(title))
				click(templates.getChildAt(i));
		waitFor(() -> shadowOf((WebView) view(R.id.templatePreviewWV)).getLastLoadDataWithBaseURL() != null);
		tap(view(R.id.ButtonSend));
	}

	@Test
	public void memberInvitedByServerEmailWithAReminder() throws Exception {
		openFromMemberList();
		String shown = text();
		assertTrue(shown.indexOf("Invitations") < shown.indexOf("Coffee chat") && shown.contains("Follow-up\nChecking in"));
		selectSpinner(R.id.sendInvitationTemplateListLanguageSpinner, "Spanish");
		assertTrue(text().contains("Un cafe") && !text().contains("Coffee chat"));
		selectSpinner(R.id.sendInvitationTemplateListCountrySpinner, "Canada");
		selectSpinner(R.id.sendInvitationTemplateListLanguageSpinner, "French");
		assertTrue(text().contains("Un cafe ensemble"));
		selectSpinner(R.id.sendInvitationTemplateListCountrySpinner, "United States");
		selectSpinner(R.id.sendInvitationTemplateListLanguageSpinner, "English");

		previewAndGoOn("Coffee chat");
		assertTrue(lastReceived(45).getInt("TemplateId") == 101);
		type("Dana", "Lee", "", "dana@example.com");
		tap(view(R.id.ButtonSend));
		assertTrue(text().contains("Dana Lee\ndana@example.com"));
		tap(view(R.id.ButtonSend));
		chooseMethod(2);
		tap(view(R.id.ButtonSend));
		for (int i = 0; i < 4; i++)
			assertTrue(text().contains(Globals.reminderButtonChoices.get(i)));
		tap(view(R.id.viewInvitationReminderBtn2));
		waitFor(() -> dialogText().contains("The invitation was emailed to Dana Lee."));

		JSONObject recipient = lastReceived(5).getJSONArray("Recipients").getJSONObject(0);
		assertEquals("1", recipient.getString("MethodEmailServer"));
		assertEquals(0, recipient.getInt("Method"));
		Calendar reminder = Calendar.getInstance();
		reminder.add(Calendar.DATE, Globals.reminderButtonToDays.get(1));
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertTrue(recipient.getString("ReminderScheduleDateTime").startsWith(utc.format(reminder.getTime())));
		assertEquals(2, Globals.inviteSendToKeyDefaultServerTag);
		click(buttonIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
		waitFor(() -> top() instanceof MemberListView && text().contains("Dana Lee"));
	}
}
