/*
 * Drives the news screen through login and the menu against the stub server, then checks what the
 * list shows, when it asks the server again and how it fails. Helpers open the screen, wait for
 * adapter rows, flatten the list into one text line per row, count recorded Type 40 messages and
 * count the dialogs still showing. Tests compare these against the feeds described below. The
 * JVM's default time zone is swapped before each test and restored after it, so the formatted
 * article dates in the assertions do not depend on the machine's zone. beforeLaunch marks the help
 * page as seen, so most tests land straight on the list.
 */
package com.pridalor.nm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.TimeZone;

/**
 * The news screen (menu "news") against the stub server's feeds of stubs/data/news.json:
 * Company News (Sequence 1, 4 items, 3 shown, 2 lines, refresh 600 s), Product Updates (3 items,
 * 2 shown, 1 line) and Events (2 items, 0 per feed: 1 shown).
 */
public class NewsFeedViewTest extends AppTestBase {
	/**
	 * Zone in force before the test, kept so restoreZone can put it back, since
	 * TimeZone.setDefault changes the whole JVM and would otherwise leak into later tests.
	 */
	private TimeZone timeZone;

	@Before
	public void localZone() {
		timeZone = TimeZone.getDefault();
		// A fixed offset with no daylight saving, so every article date renders as the same local
		// time whatever day the test runs.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(timeZone);
	}

	@Override
	protected void beforeLaunch() {
		// Stored before the activity starts so open() reaches the list directly; the first-visit
		// test turns it back on itself.
		prefs().edit().putBoolean("SharedPreferencesFirstTimeNewsFeedView", false).commit();
	}

	/**
	 * Logs in, picks the news menu entry and waits until the news fragment is on top with its view
	 * built; its rows may still be loading.
	 */
	private NewsFeedView open() throws Exception {
		login("1001", "secret");
		menu("news");
		waitFor(() -> top() instanceof NewsFeedView && top().getView() != null);
		return (NewsFeedView) top();
	}

	private static void waitForRows(final NewsFeedView view) throws Exception {
		// A non-null adapter with at least one row is the sign that the feed response has been
		// turned into rows.
		waitFor(() -> view.getListAdapter() != null && view.getListAdapter().getCount() > 0);
	}

	private NewsFeedView openAndLoad() throws Exception {
		NewsFeedView view = open();
		waitForRows(view);
		return view;
	}

	/** Each row as the list shows it: "# title" for a header, "title | date" for an article. */
	private String rows(NewsFeedView view) {
		ListView list = view.getListView();
		StringBuilder sb = new StringBuilder();
		// Each row is bound afresh with a null convertView, so the text comes from the adapter's
		// binding and not from rows the ListView happened to lay out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView header = (TextView) row.findViewById(R.id.newsfeedHeaderTV);
			// Headers and articles share one row layout, and a visible header view is what marks a
			// header row.
			if (header.getVisibility() == View.VISIBLE)
				sb.append("# ").append(header.getText()).append('\n');
			else
				sb.append(titleOf(list, i).getText()).append(" | ")
						.append(((TextView) row.findViewById(R.id.newsfeedArticleDateTV)).getText()).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Counts recorded messages whose Type is 40; every load of the news screen in these tests is
	 * expected to add exactly one.
	 */
	private int newsRequests() {
		int n = 0;
		// Iterates under the list's monitor, so a writer that synchronizes on the same list cannot
		// change it during the count.
		synchronized (server.received) {
			for (JSONObject message : server.received)
				if (message.optInt("Type") == 40)
					n++;
		}
		return n;
	}

	/**
	 * ShadowDialog keeps every dialog ever shown, dismissed ones included, so only those still
	 * showing are counted.
	 */
	private static int showing() {
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				n++;
		return n;
	}

	@Test
	public void firstVisitShowsTheNewsHelpAndContinueLoads() throws Exception {
		// Turns the first-visit state back on, both stored and in memory, undoing beforeLaunch.
		prefs().edit().putBoolean("SharedPreferencesFirstTimeNewsFeedView", true).commit();
		Globals.firstTimeNewsFeedView = true;
		NewsFeedView view = open();
		idle();
		assertTrue(text().contains(activity.getString(R.string.INFO_VIEW_NEWSFEED_MSG_TAG)));
		// The help page must appear with no progress dialog and no request: loading waits for
		// Continue.
		assertEquals("no progress over the help page", 0, showing());
		assertEquals(0, newsRequests());

		click(view.getView().findViewById(R.id.continueId));
		waitForRows(view);
		// Continue starts exactly one load and clears the first-visit state in memory and in the
		// stored preferences.
		assertEquals(1, newsRequests());
		assertFalse(Globals.firstTimeNewsFeedView);
		assertFalse(prefs().getBoolean("SharedPreferencesFirstTimeNewsFeedView", true));
		assertFalse(text().contains(activity.getString(R.string.INFO_VIEW_NEWSFEED_MSG_TAG)));
	}

	@Test
	public void loadListsEachFeedInLocalTimeWithinItsArticleAndLineLimits() throws Exception {
		NewsFeedView view = openAndLoad();
		assertEquals("", dialogText());
		assertTrue(text().contains("Company News\nAnnual meeting in June\n2024-05-02 11:30\n"));
		// Rows 0 to 8: header, three Company News articles, header, two Product Updates articles,
		// header and the one Events article, which gives the 9 rows other tests count.
		assertEquals("# Company News\n"
				+ "Annual meeting in June | 2024-05-02 11:30\n"
				+ "New office opens in the north | 2024-04-25 16:00\n"
				+ "Top members of the quarter | 2024-04-15 12:00\n"
				+ "# Product Updates\n"
				+ "New spring catalogue is out with forty new products for the home and garden | 2024-04-20 10:00\n"
				+ "Price list for May | 2024-04-28 14:15\n"
				+ "# Events\n"
				+ "Regional training day | 2024-05-06 09:00\n", rows(view));
		ListView list = view.getListView();
		// Position 1 is a Company News article (2 lines), 5 a Product Updates article (1 line) and
		// 8 the Events article, expected at 3 lines.
		assertEquals(2, titleOf(list, 1).getMaxLines());
		assertEquals(1, titleOf(list, 5).getMaxLines());
		assertEquals(3, titleOf(list, 8).getMaxLines());
	}

	/**
	 * Binds a fresh row for the position, as rows() does, and returns its title view.
	 */
	private static TextView titleOf(ListView list, int position) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.newsfeedArticleTitleTV);
	}

	@Test
	public void refreshesOnTheFirstFeedsInterval() throws Exception {
		NewsFeedView view = openAndLoad();
		// Index 1 of the stub's feed array is Company News, even though the list shows it first,
		// so array order is not list order.
		JSONObject company = server.data("news").getJSONArray("feeds").getJSONObject(1); // Company News
		company.getJSONArray("Items").getJSONObject(0).put("Title", "Annual meeting moved to July");
		// Advances the main looper's clock by Company News's 600-second refresh interval so that
		// its scheduled reload runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		waitFor(() -> rows(view).contains("Annual meeting moved to July | 2024-05-02 11:30\n"));
		// Still one Type 40 message and still 9 rows: the timed refresh fetched the changed item
		// without a new list request and without duplicating rows.
		assertEquals(1, newsRequests());
		assertEquals(9, view.getListAdapter().getCount());
	}

	@Test
	public void aRecreatedViewListsEachFeedOnce() throws Exception {
		NewsFeedView view = openAndLoad();
		// Detaching and attaching the same instance destroys and rebuilds its view, which makes
		// the screen load a second time.
		activity.getSupportFragmentManager().beginTransaction().detach(view).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(view).commitNow();
		waitFor(() -> newsRequests() == 2 && view.getListAdapter().getCount() > 0 && showing() == 0);
		// Three feeds and nine rows after the second load show that it replaced the first load's
		// rows instead of appending to them.
		assertEquals(3, view.newsfeedList.size());
		assertEquals(9, view.getListAdapter().getCount());
	}

	@Test
	public void tappingAHeaderOrAnArticleOpensItsPage() throws Exception {
		NewsFeedView view = openAndLoad();
		ListView list = view.getListView();
		// Position 4 is the Product Updates header: a header opens its feed's page in the web page
		// view, with the footer turned on.
		list.performItemClick(null, 4, 4);
		idle();
		assertTrue(top() instanceof WebPageView);
		assertEquals(server.base() + "news/feed/2.html", top().getArguments().getString("webScreenLoadUrl"));
		assertTrue(top().getArguments().getBoolean("webViewFooter"));

		// Back must return to the very same news fragment instance, with its list still usable.
		activity.onBackPressed();
		idle();
		assertTrue(top() == view);
		// Position 2 is an article row, and it opens that article's own page.
		list.performItemClick(null, 2, 2);
		idle();
		assertEquals(server.base() + "news/article/1/1.html", top().getArguments().getString("webScreenLoadUrl"));
	}

	@Test
	public void serverRefusalAndUnreachableServerShowTheirAlerts() throws Exception {
		// Every Type 40 message is answered with Status 0 and a text, which must appear as an
		// alert under the network error title.
		server.on(40, (user, message) -> new JSONObject().put("Status", 0).put("Text", "News is resting today."));
		open();
		waitFor(() -> dialogText().contains("News is resting today."));
		// Only the alert is left showing, so the progress dialog was dismissed first.
		assertEquals("the progress is gone", 1, showing());
		assertTrue(dialogText().contains(activity.getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG)));

		// The server can't be reached: the retry progress, then the network error alert.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Globals.hostStr = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		// A one-second wait and two retries in total keep both the retry progress and the final
		// error inside the test's wait.
		Globals.connectRetryWaitSec = 1;
		Globals.maxConnectTotalRetryCnt = 2;
		// Leaves the news screen so the menu builds a fresh one that loads from the unreachable
		// host.
		activity.onBackPressed();
		idle();
		menu("news");
		waitFor(() -> dialogText().contains(activity.getString(R.string.RETRY_CONNECT_MSG_TAG)));
		waitFor(() -> dialogText().contains(activity.getString(R.string.NETWORK_ERROR_MSG_TAG)));
	}

	@Test
	public void anUnreachableFeedLeavesTheOthersListed() throws Exception {
		// Serving null for the products feed file makes only that fetch fail: its header must stay
		// with nothing under it, while the other feeds list as before.
		server.file("news/rss/products.xml", path -> null);
		NewsFeedView view = openAndLoad();
		assertEquals("# Company News\n"
				+ "Annual meeting in June | 2024-05-02 11:30\n"
				+ "New office opens in the north | 2024-04-25 16:00\n"
				+ "Top members of the quarter | 2024-04-15 12:00\n"
				+ "# Product Updates\n"
				+ "# Events\n"
				+ "Regional training day | 2024-05-06 09:00\n", rows(view));
	}
}
