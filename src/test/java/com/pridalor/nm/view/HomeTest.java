/*
 * Tests the home screen after a login against the stub server. It covers the banner pager and its
 * slide timer, the labels and unread badge of the left menu and toolbar, and every menu action. It
 * also covers toolbar tags, server-sent web and help pages, the quick PDF download, the about
 * dialog and logout. view, page, button and banner read the state of the fragment on top. page
 * prefers HTML the app loaded from the server over a loaded URL. banner finds a pager page by its
 * file argument. Several tests change Globals or the locale, and some restore the value they
 * changed.
 */
package com.pridalor.nm.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The home screen, run through the launcher after a login against the stub server. */
public class HomeTest extends AppTestBase {

	private View view(int id) {
		return top().getView().findViewById(id);
	}

	/** The page the web screen on top shows: its url, or the html the server sent. */
	private String page() {
		WebPageView web = (WebPageView) top();
		// HTML the server sent is loaded with a base URL and checked first. Otherwise the page is
		// whatever URL the web view loaded.
		if (shadowOf(web.webView).getLastLoadDataWithBaseURL() != null)
			return shadowOf(web.webView).getLastLoadDataWithBaseURL().data;
		return shadowOf(web.webView).getLastLoadedUrl();
	}

	@Test
	public void bannersArePagesThatSlideAndOpenTheirUrl() throws Exception {
		login("1001", "secret");
		final ViewPager pager = (ViewPager) view(R.id.sub_view_pager);
		// Ann has three banners of type 0 and one of type 1, which the home screen leaves out.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, view(R.id.sub_indicator).getVisibility());
		// Waits until the first banner's image has been set, so the pager is fully built before
		// timing starts.
		waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);

		// The first banner's delay is 3 s, the second's 4 s, the third's 5 s: 0, 1, 2, then back to 1.
		// A pause and resume (another app over this one) keeps one slide timer.
		assertEquals(0, pager.getCurrentItem());
		// If pausing and resuming started a second timer, the pager would move early and the timed
		// asserts below would fail.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());

		// The second banner opens its page in the browser (ExternalWeb 1), the first in the app's web screen.
		click(banner(1));
		// A banner with ExternalWeb 1 starts an outside activity for its URL instead of pushing a
		// screen.
		assertEquals("https://www.service.example/products", shadowOf(activity).getNextStartedActivity().getDataString());
		// Moving to page 0 without animation keeps its page attached to the pager, so banner(0)
		// can find it.
		pager.setCurrentItem(0, false);
		idle();
		click(banner(0));
		assertTrue(top() instanceof WebPageView);
		assertEquals("https://www.service.example/welcome", page());

		// New banners arrive: the pager is rebuilt from them.
		activity.getSupportFragmentManager().popBackStack();
		// The new banner list goes into Globals first. The broadcast then makes the home screen
		// rebuild its pager from that list.
		Globals.bannersArrayStr = "[{\"Width\":320,\"Height\":50,\"File\":\"banners/events.png\"}]";
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("MSG_NEW_BANNER_INTENT"));
		idle();
		assertEquals(1, pager.getAdapter().getCount());
	}

	@Test
	public void toolbarAndLeftMenuFollowTheLabelRuleAndShowTheUnreadBadge() throws Exception {
		// The count is stored before a fresh activity is built, so the home screen must pick it up
		// from preferences when it starts.
		prefs().edit().putString(Constants.SharedPreferenceUnreadAlertCount, "3").commit();
		controller.pause().stop().destroy();
		controller = org.robolectric.Robolectric.buildActivity(com.pridalor.nm.MainActivity.class).setup();
		activity = controller.get();
		Locale locale = Locale.getDefault();
		// The German locale applies only while logging in and is restored in finally, so other
		// tests keep the default.
		Locale.setDefault(Locale.GERMAN);
		try {
			login("1001", "secret");
		} finally {
			Locale.setDefault(locale);
		}
		// The device language's label, else a "KEY" string resource, else the "en" label.
		String menu = text(view(R.id.leftMenuLL));
		assertTrue(menu, menu.contains("Mitglieder\n"));
		assertTrue(menu, menu.contains("News\n") && !menu.contains("Newsfeed"));
		assertTrue(menu, menu.contains("Events\n"));
		assertEquals("Mitglieder", ((TextView) view(R.id.bottomToolbarTV2)).getText().toString());
		TextView badge = (TextView) view(R.id.alert_bubble);
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// The menu button slides the home screen aside to show the menu; "closemenu" slides it back.
		View main = view(R.id.mainViewRL);
		tap(view(R.id.ButtonTouchLogout));
		// One second of looper time lets the slide animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(main.getX() > 0);
		// The home screen slides aside by exactly the menu's width.
		assertEquals(view(R.id.leftMenu).getWidth(), (int) main.getX());
		menu("closemenu");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, (int) main.getX());
	}

	@Test
	public void everyMenuActionOpensItsScreen() throws Exception {
		login("1001", "secret");
		// A LinkedHashMap keeps the actions in insertion order, so "home" runs last.
		Map<String, Class<?>> screens = new LinkedHashMap<String, Class<?>>();
		screens.put("members", MemberListView.class);
		screens.put("events", EventListView.class);
		screens.put("media", MediaGridView.class);
		screens.put("videosTraining", MediaGridView.class);
		screens.put("news", NewsFeedView.class);
		screens.put("alerts", AlertListView.class);
		screens.put("profile", ProfileView.class);
		screens.put("threeWayCalls", ThreeWayCallListView.class);
		screens.put("quickvideo", QuickVideoView.class);
		screens.put("resultTracking", ResultTrackingListView.class);
		screens.put("report", ReportView.class);
		screens.put("enroll", EnrollView.class);
		screens.put("htmlFaq", WebPageView.class);
		screens.put("exthtmlAbout", WebPageView.class);
		screens.put("home", SubAppView.class);
		for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
			menu(screen.getKey());
			// Some screens put their first-time info page over themselves.
			boolean opened = false;
			// Every fragment is checked, not just the top one, because some screens put an info
			// page over themselves.
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
				opened |= fragment.getClass() == screen.getValue();
			assertTrue(screen.getKey(), opened);
			// Popping back to the home screen before the next action keeps each action starting
			// from the same place.
			while (!(top() instanceof SubAppView))
				activity.getSupportFragmentManager().popBackStackImmediate();
			// Resetting the dialogs stops one screen's dialog from showing up in the next screen's
			// checks.
			ShadowDialog.reset();
			idle();
		}
		// enroll on the server is its web page
		Globals.enrollByServerB = true;
		menu("enroll");
		assertEquals("ENROLL", top().getArguments().getString("webViewPageName"));
	}

	@Test
	public void toolbarTagsSplitIntoActionAndSubaction() throws Exception {
		login("1001", "secret");
		// "videos|||v": the subaction is the media type.
		tap(view(R.id.bottomToolbarIV3));
		assertEquals("v", top().getArguments().getString("type"));
		activity.getSupportFragmentManager().popBackStack();
		idle();
		// "html|||https://…": a url subaction is loaded as it is.
		tap(view(R.id.bottomToolbarTV5));
		assertEquals("https://www.service.example/", page());
		activity.getSupportFragmentManager().popBackStack();
		idle();
		// "videosTraining|||": no subaction, so the kind comes from the action's suffix.
		menu("videosTraining");
		assertEquals("t", top().getArguments().getString("type"));
	}

	@Test
	public void namedWebPageComesFromTheServerWithTheMenuOptions() throws Exception {
		login("1001", "secret");
		menu("htmlFaq");
		waitFor(() -> page() != null);
		assertEquals("<html><body><h1>Questions</h1><p>Answers for Ann Example, in green.</p></body></html>", page());
		// Message 41 asks for the page by the action's name in upper case: "htmlFaq" becomes
		// "HTMLFAQ".
		JSONObject asked = lastReceived(41);
		assertEquals("HTMLFAQ", asked.getString("PageName"));
		assertEquals(View.GONE, view(R.id.webPageFooter).getVisibility());
		activity.onBackPressed();
		idle();
		assertTrue(top() instanceof SubAppView);
	}

	@Test
	public void helpButtonOpensTheScreensHelpPage() throws Exception {
		login("1001", "secret");
		// Clearing the flag skips the members' info page so that the list comes up directly.
		Globals.firstTimeMemberListView = false;
		menu("members");
		waitFor(() -> top() instanceof MemberListView && ((MemberListView) top()).getListAdapter() != null);
		// A member's details carry the help button of HELP_MEMBER_VIEW (4).
		((MemberListView) top()).getListView().performItemClick(null, 0, 0);
		click(view(R.id.ButtonTouchHelp));
		assertTrue(top() instanceof WebPageView);
		waitFor(() -> page() != null);
		assertTrue(page(), page().contains("A member's details"));
		assertEquals(4, lastReceived(41).getInt("HelpIndex"));
		// The help page's footer button closes it.
		click(view(R.id.webPageFooter).findViewById(Integer.MAX_VALUE));
		assertTrue(top() instanceof MemberListView);
	}

	@Test
	public void quickPdfIsDownloadedAndAnnounced() throws Exception {
		login("1001", "secret");
		// A one-element array lets the receiver hand the path back to the test.
		final String[] path = new String[1];
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				path[0] = intent.getCharSequenceExtra("MSG_PDF_READY_FILENAME_ARG").toString();
			}
		}, new IntentFilter("msgPdfFileReady"));
		menu("quickpdf");
		waitFor(() -> path[0] != null);
		assertTrue(path[0].startsWith(activity.getFilesDir().getPath()));
		// The downloaded file has to match the stub's PDF byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/pdf/quick.pdf")), Files.readAllBytes(Paths.get(path[0])));
		// No PDF viewer is installed here, so the launcher says so.
		assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.NO_PDF_VIEWER_MSG_TAG)));

		// With a viewer installed, the launcher opens the file in it.
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.fromFile(new File(path[0])), "application/pdf");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "pdf.viewer.View";
		// Registering a resolver lets the shadow package manager find an activity for viewing
		// PDFs.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
		ShadowDialog.getLatestDialog().dismiss();
		// Clearing the path makes the wait below see the second download, not the first.
		path[0] = null;
		menu("quickpdf");
		waitFor(() -> path[0] != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/pdf", started.getType());
		assertEquals(Uri.fromFile(new File(path[0])), started.getData());
	}

	@Test
	public void aboutShowsTheServerLetter() throws Exception {
		login("1001", "secret");
		menu("aboutApp");
		// The version suffix follows the host: "r" for the default host, then "d" and "t" for the
		// two hosts set below.
		assertTrue(dialogText(), dialogText().contains("About NM Business\nNM Business version 5.3.4r\n"));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ib_close));
		assertEquals("", dialogText());
		Globals.hostStr = server.base() + "dev.service.example/";
		menu("aboutApp");
		assertTrue(dialogText(), dialogText().contains("version 5.3.4d"));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ib_close));
		Globals.hostStr = server.base() + "test.service.example/";
		menu("aboutApp");
		assertTrue(dialogText(), dialogText().contains("version 5.3.4t"));
	}

	@Test
	public void logoutAsksThenReturnsToTheLoginForm() throws Exception {
		login("1001", "secret");
		menu("logout");
		assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.LOGOUT_PROMPT_TAG)));
		// Presses the button labelled with the YES string in the logout prompt.
		click(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.YES_LBL_TAG)));
		assertNull(top());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFormLL).getVisibility());
		// Logout clears the session id in Globals and in preferences.
		assertNull(Globals.sessionId);
		assertNull(prefs().getString(Constants.SharedPreferencesSessionId, null));
		// Nothing of the home screen stays behind, its banner pages neither.
		assertTrue(activity.getSupportFragmentManager().getFragments().toString(), activity.getSupportFragmentManager().getFragments().isEmpty());
	}

	/**
	 * Depth-first search for the first TextView whose text equals the label. It returns null if
	 * none matches.
	 */
	private static View button(View view, String label) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(label))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = button(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The page of the pager's item, which the pager keeps while it is on or next to the screen. */
	private View banner(int item) {
		ViewPager pager = (ViewPager) view(R.id.sub_view_pager);
		// Only fragments whose view is currently a child of the pager count. They are told apart
		// by their file argument because neighbouring pages are kept too.
		for (Fragment f : top().getChildFragmentManager().getFragments())
			if (f instanceof BannerImageFragment && pager.indexOfChild(f.getView()) >= 0
					&& f.getArguments().getString("file").equals(BANNER_FILES[item]))
				return f.getView();
		throw new AssertionError("No page " + item);
	}

	/**
	 * Files of the three type-0 banners, in the order the pager shows them.
	 */
	private static final String[] BANNER_FILES = { "banners/welcome.png", "banners/products.png", "banners/events.png" };
}
