package com.pridalor.nm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.MembersApi;

public class SendViewTest extends AppTestBase {

	void devLogin() {
		server.user("1001").sessionId = "dev";
		com.pridalor.nm.model.Globals.sessionId = "dev";
		com.pridalor.nm.model.Globals.userId = "1001";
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

	View view(int id) {
		return top().getView().findViewById(id);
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
		for (int i = 0; i < ll.getChildCount(); i++) {
			ViewGroup rl = (ViewGroup) ((ViewGroup) ll.getChildAt(i)).getChildAt(1);
			buttons.add((Button) rl.getChildAt(0));
		}
		return buttons;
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

	@Test
	public void memberInviteByServerEmailWithReminder() throws Exception {
		devLogin();
		android.os.Bundle b = new android.os.Bundle();
		b.putInt("memberTemplateViewType", 0);
		b.putSerializable("memberSendMembers", new ArrayList<com.pridalor.nm.model.MemberItem>());
		SendView f = new SendView();
		f.setArguments(b);
		com.pridalor.nm.util.FragmentUtil.add(f);
		waitFor(() -> text().contains("Coffee chat"));
		System.err.println("T " + text());
		ListView templates = (ListView) view(R.id.templateList);
		System.err.println("T count " + templates.getCount() + " children " + templates.getChildCount());
		click(templates.getChildAt(1));
		waitFor(() -> shadowOf((android.webkit.WebView) view(R.id.templatePreviewWV)).getLastLoadDataWithBaseURL() != null);
		System.err.println("T html " + shadowOf((android.webkit.WebView) view(R.id.templatePreviewWV)).getLastLoadDataWithBaseURL().data);
		tap(view(R.id.ButtonSend));
		type("Dana", "Lee", "", "dana@example.com");
		tap(view(R.id.ButtonSend));
		System.err.println("T verify " + text());
		tap(view(R.id.ButtonSend));
		System.err.println("T sendby " + text());
		chooseMethod(2);
		tap(view(R.id.ButtonSend));
		System.err.println("T reminder " + text());
		tap(view(R.id.viewInvitationReminderBtn2));
		waitFor(() -> dialogText().length() > 0);
		System.err.println("T dialog " + dialogText());
		System.err.println("T msg " + lastReceived(5));
	}

	public static class Contacts extends android.content.ContentProvider {
		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri uri, String[] p, String sel, String[] args, String sort) {
			android.database.MatrixCursor c;
			if (uri.getPath().endsWith("phones")) {
				c = new android.database.MatrixCursor(new String[]{"data1", "data2", "data3"});
				c.addRow(new Object[]{"555 0100", 2, null});
				c.addRow(new Object[]{"5550199", 1, null});
			} else if (uri.getPath().endsWith("emails")) {
				c = new android.database.MatrixCursor(new String[]{"data1", "data2", "data3"});
				c.addRow(new Object[]{"eve@example.com", 1, null});
			} else {
				c = new android.database.MatrixCursor(new String[]{"data2", "data3"});
				c.addRow(new Object[]{"Eve", "Stone"});
			}
			return c;
		}
		public String getType(android.net.Uri uri) { return null; }
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void videoShareByWhatsAppWithContact() throws Exception {
		devLogin();
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = "com.whatsapp";
		shadowOf(activity.getPackageManager()).installPackage(info);
		org.robolectric.Robolectric.buildContentProvider(Contacts.class).create(android.provider.ContactsContract.AUTHORITY);
		android.os.Bundle b = new android.os.Bundle();
		b.putInt("memberTemplateViewType", 1);
		b.putInt("memberTemplateVideoId", 7);
		SendView f = new SendView();
		f.setArguments(b);
		com.pridalor.nm.util.FragmentUtil.add(f);
		waitFor(() -> view(R.id.templatePreviewWV) != null && shadowOf((android.webkit.WebView) view(R.id.templatePreviewWV)).getLastLoadDataWithBaseURL() != null);
		tap(view(R.id.ButtonSend));
		click(view(R.id.ViewSendButtonAddressBookRL));
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		System.err.println("T pick " + pick.intent);
		shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://com.android.contacts/contacts/7")));
		idle();
		System.err.println("T dialog1 " + dialogText());
		ListView lv = listIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		System.err.println("T lv " + lv);
		shadowOf(lv).performItemClick(0);
		idle();
		System.err.println("T dialog2 " + dialogText());
		lv = listIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		shadowOf(lv).performItemClick(0);
		idle();
		System.err.println("T verify " + text().replace('\n', '|'));
		tap(view(R.id.ButtonSend));
		System.err.println("T sendby " + methodButtons().size());
		chooseMethod(13);
		tap(view(R.id.ButtonSend));
		tap(view(R.id.viewInvitationReminderBtn1));
		waitFor(() -> dialogText().length() > 0);
		System.err.println("T dialog " + dialogText().replace('\n', '|'));
		System.err.println("T msg " + lastReceived(5));
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		click(d.findViewById(R.id.send_to_chat_start_btn));
		Intent wa = shadowOf(activity).getNextStartedActivity();
		System.err.println("T wa " + wa + " " + wa.getExtras());
		System.err.println("T top " + top());
	}

	@Test
	public void eventInviteByTextFromTheEventList() throws Exception {
		devLogin();
		com.pridalor.nm.util.FragmentUtil.add(new EventListView());
		waitFor(() -> top() instanceof InfoView);
		click(view(R.id.continueId));
		waitFor(() -> top() instanceof EventListView && text().contains("Spring open house"));
		ListView list = ((EventListView) top()).getListView();
		shadowOf(list).performItemClick(0);
		waitFor(() -> top() instanceof SendView);

		type("Cleo", "Park", "5550123", "");
		tap(view(R.id.ButtonSend));
		assertTrue(text().contains("Cleo Park"));
		tap(view(R.id.ButtonSend));
		chooseMethod(1);
		tap(view(R.id.ButtonSend));
		waitFor(() -> top() instanceof EventListView);

		JSONObject event = lastReceived(32).getJSONObject("Event");
		assertEquals(1, event.getInt("EventId"));
		assertEquals(1, event.getInt("Method"));
		waitFor(() -> lastReceived(60) != null);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5550123", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("Spring open house"));
		assertEquals("5550123", lastReceived(60).getJSONObject("Sms").getString("SmsPhoneNumbers"));
		assertTrue(MembersApi.members(server, server.user("1001")).toString().contains("Cleo"));
	}
}
