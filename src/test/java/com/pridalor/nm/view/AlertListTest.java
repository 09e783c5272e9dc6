/*
 * Exercises the alert list against the stub server's alerts for user 1001. openAlerts logs in,
 * opens the list and passes the first visit's info page. row builds a row from the adapter without
 * a recycled view, so it reflects the alert's current state. open clicks a row the way a tap does.
 * serverAlert reads the stub's own data, which lets the tests see the Status changes the app's
 * messages cause: 1 after opening and 2 after deleting, while an untouched unread alert stays 0.
 */
package com.pridalor.nm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The alert list (menu "alerts") against the stub server's alerts of user 1001: 107, 106, 105
 * unread, 104, 103, 101 read, 102 deleted; 105 and 103 have banners; five alerts a page.
 */
public class AlertListTest extends AppTestBase {

	/** Opens the list, closing the first visit's info page. */
	private AlertListView openAlerts() throws Exception {
		login("1001", "secret");
		menu("alerts");
		waitFor(() -> top() instanceof InfoView && top().getView() != null);
		click(top().getView().findViewById(R.id.continueId));
		// The list loads asynchronously, so the test waits for alerts rather than just for the
		// screen.
		waitFor(() -> top() instanceof AlertListView && ((AlertListView) top()).filteredAlertList.size() > 0);
		return (AlertListView) top();
	}

	private static View row(AlertListView view, int position) {
		ListView list = view.getListView();
		// Passing null as the recycled view makes the adapter build a fresh row.
		return list.getAdapter().getView(position, null, list);
	}

	private static void open(AlertListView view, int position) {
		ListView list = view.getListView();
		// The position is passed as the row id as well.
		list.performItemClick(row(view, position), position, position);
		idle();
	}

	private JSONObject serverAlert(int alertId) throws Exception {
		org.json.JSONArray alerts = server.data("alerts").getJSONObject("Users").getJSONArray("1001");
		for (int i = 0; i < alerts.length(); i++)
			if (alerts.getJSONObject(i).getInt("AlertId") == alertId)
				return alerts.getJSONObject(i);
		return null;
	}

	@Test
	public void firstVisitShowsInfoViewUntilContinue() throws Exception {
		login("1001", "secret");
		menu("alerts");
		waitFor(() -> top() instanceof InfoView && top().getView() != null);
		assertTrue(text().contains(activity.getString(R.string.INFO_VIEW_ALERT_MSG_TAG)));

		// the footer's button does what Continue does
		click(top().getView().findViewById(R.id.footerId).findViewById(Integer.MAX_VALUE));
		waitFor(() -> top() instanceof AlertListView);
		// Finishing the info page clears the flag in memory and in preferences, so it stays
		// cleared on later starts.
		assertFalse(Globals.firstTimeAlertListView);
		assertFalse(prefs().getBoolean("SharedPreferencesFirstTimeAlertListView", true));

		// The next visit goes straight to the list.
		tap(top().getView().findViewById(R.id.alertButtonMainMenuSubMainList));
		waitFor(() -> top() instanceof SubAppView);
		menu("alerts");
		waitFor(() -> top() instanceof AlertListView && ((AlertListView) top()).filteredAlertList.size() > 0);
		// Idling and checking again shows that no info page was pushed on top afterwards.
		idle();
		assertTrue(top() instanceof AlertListView);
	}

	@Test
	public void listShowsAPageThenOlderAlerts() throws Exception {
		AlertListView view = openAlerts();
		// 107..103 and the "more" row; deleted 102 is not listed
		assertEquals(6, view.filteredAlertList.size());
		assertEquals(107, view.filteredAlertList.get(0).alertId);
		assertTrue(view.filteredAlertList.get(5).moreAlertsItem);
		assertTrue(text().contains("Your monthly report is ready"));

		View unread = row(view, 0);
		assertEquals(View.VISIBLE, unread.findViewById(R.id.alertListIconStatusIV).getVisibility());
		assertEquals(View.INVISIBLE, row(view, 3).findViewById(R.id.alertListIconStatusIV).getVisibility());
		// 105 expires in 2035; 104's expiry has passed
		assertTrue(((TextView) row(view, 2).findViewById(R.id.alertListExpireTV)).getText().toString().startsWith("Expires"));
		assertEquals("", ((TextView) row(view, 3).findViewById(R.id.alertListExpireTV)).getText().toString());

		// 105's banner is fetched from the server into its row
		final ImageView banner = (ImageView) row(view, 2).findViewById(R.id.alertListBannerIV);
		waitFor(() -> banner.getDrawable() != null);
		assertTrue(banner.getLayoutParams().height > 0);

		View moreRow = row(view, 5);
		open(view, 5);
		// Loading older alerts replaces the "more" row with 101. The list stays at six: 107, 106,
		// 105, 104, 103, 101.
		waitFor(() -> view.filteredAlertList.size() == 6 && !view.filteredAlertList.get(5).moreAlertsItem);
		// the "more" row's view, recycled for the alert now in its place, shows no "more" label
		View recycled = view.getListView().getAdapter().getView(5, moreRow, view.getListView());
		assertEquals(View.GONE, recycled.findViewById(R.id.alertListMoreTV).getVisibility());
		assertEquals(101, view.filteredAlertList.get(5).alertId);
		// The request for older alerts asks for those before 103, the last alert listed.
		assertEquals(103, server.received.get(server.received.size() - 1).getInt("BeforeAlertId"));
	}

	@Test
	public void openingMarksReadAndEditModeDeletes() throws Exception {
		AlertListView view = openAlerts();
		assertEquals("3", Globals.sUnreadAlerts);

		open(view, 0);
		assertTrue(dialogText().contains("Open Reports to see last month's results."));
		waitFor(() -> serverAlert(107).getInt("Status") == 1);
		// Opening unread 107 lowers the count from 3 to 2.
		waitFor(() -> Globals.sUnreadAlerts.equals("2"));
		assertEquals(View.INVISIBLE, row(view, 0).findViewById(R.id.alertListIconStatusIV).getVisibility());
		TextView badge = (TextView) activity.findViewById(R.id.alert_bubble);
		assertEquals("2", badge.getText().toString());

		click(view.getView().findViewById(R.id.alertEditB));
		assertEquals(View.VISIBLE, row(view, 1).findViewById(R.id.alertListRowEditModeIV).getVisibility());
		// In edit mode a tap selects instead of opening. Positions 1 and 3 are 106 and 104.
		open(view, 1);
		open(view, 3);
		click(view.getView().findViewById(R.id.alertDeleteB));
		// Deleting two of the six rows leaves four.
		assertEquals(4, view.filteredAlertList.size());
		waitFor(() -> serverAlert(106).getInt("Status") == 2 && serverAlert(104).getInt("Status") == 2);
		// Only 106 of the two was unread, so the count drops from 2 to 1.
		waitFor(() -> Globals.sUnreadAlerts.equals("1"));
		idle();
		// rows recycled for other alerts: only 105 shows an expiry
		assertEquals(2, text(view.getListView()).split("Expires").length);
		assertFalse(view.editModeB);
		assertEquals(View.GONE, view.getView().findViewById(R.id.alertDeleteB).getVisibility());
		assertNotNull(serverAlert(105));
		assertEquals(0, serverAlert(105).getInt("Status"));
	}
}
