/*
 * Checks screens that are reached from the menu, and the map activity, using the shared base's
 * login, menu, wait and tap helpers. The first test visits each menu entry in a table twice,
 * expecting its info page on the first visit only and its first-visit flag cleared by Continue.
 * The second adds an info page by hand and checks that its message alone decides which flag
 * Continue clears. The third starts the map activity with two points, lets the stub server answer
 * the route request, and checks the route overlay's points and the colour its path is painted in.
 */
package com.pridalor.nm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.maps.GeoPoint;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.FragmentUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends AppTestBase {

	/** Each named screen opens from the menu: the first time behind its info page, then directly. */
	@Test
	public void menuOpensEachNamedScreenWithItsInfoPageTheFirstTime() throws Exception {
		login("1001", "secret");
		// Columns: menu entry, expected screen class, title string, info message, and the
		// preference key Continue must clear; null in the last two means the screen has no info
		// page.
		Object[][] screens = {
				{ "threeWayCalls", ThreeWayCallListView.class, R.string.THREEWAYCALL_TITLE_TAG, R.string.INFO_VIEW_THREEWAYCALL_MSG_TAG, "SharedPreferencesFirstTimeThreeWayCallListView" },
				{ "profile", ProfileView.class, R.string.PROFILE_TITLE_TAG, R.string.INFO_VIEW_PROFILE_MSG_TAG, "SharedPreferencesFirstTimeProfileView" },
				{ "quickvideo", QuickVideoView.class, R.string.QUICKVIDEO_TITLE_TAG, R.string.INFO_VIEW_QUICKVIDEO_MSG_TAG, "SharedPreferencesFirstTimeQuickVideoView" },
				{ "report", ReportView.class, R.string.REPORT_TITLE_TAG, R.string.INFO_VIEW_REPORT_MSG_TAG, "SharedPreferencesFirstTimeReportView" },
				{ "enroll", EnrollView.class, R.string.ENROLL_TITLE_TAG, R.string.INFO_VIEW_ENROLL_MSG_TAG, "SharedPreferencesFirstTimeEnrollView" },
				{ "resultTracking", ResultTrackingListView.class, R.string.RESULTTRACKING_TITLE_TAG, null, null } };
		for (final Object[] screen : screens) {
			// The second visit proves the cleared flag took effect: the screen must open without
			// its info page.
			for (int visit = 1; visit <= 2; visit++) {
				menu((String) screen[0]);
				if (visit == 1 && screen[3] != null) {
					waitFor(() -> top() instanceof InfoView);
					assertTrue(text(top().getView()).contains(activity.getString((Integer) screen[3])));
					click(top().getView().findViewById(R.id.continueId));
					// Reading with a default of true means a missing key fails the check just as a
					// stored true would.
					assertFalse(prefs().getBoolean((String) screen[4], true));
				}
				waitFor(() -> ((Class<?>) screen[1]).isInstance(top()));
				assertTrue(text(top().getView()).contains(activity.getString((Integer) screen[2])));
				// Back to the menu screen before the next visit or entry.
				tap(top().getView().findViewById(R.id.plainScreenButtonBack));
				waitFor(() -> top() instanceof SubAppView);
			}
		}
		// The in-memory flags must be cleared too, not only the stored preferences.
		assertFalse(Globals.firstTimeThreeWayCallListView || Globals.firstTimeProfileView || Globals.firstTimeQuickVideoView
				|| Globals.firstTimeReportView || Globals.firstTimeEnrollView);
	}

	/** The info page with the news message marks the news hint as seen. */
	@Test
	public void newsInfoPageMarksTheNewsHintSeen() throws Exception {
		login("1001", "secret");
		Bundle b = new Bundle();
		// The news message is the only thing that ties this info page to the news hint, since it
		// is not opened from the news menu.
		b.putString("infoViewMsgStr", activity.getString(R.string.INFO_VIEW_NEWSFEED_MSG_TAG));
		InfoView info = new InfoView();
		info.setArguments(b);
		FragmentUtil.add(info);
		waitFor(() -> top() == info && info.getView() != null);
		click(info.getView().findViewById(R.id.continueId));
		assertFalse(Globals.firstTimeNewsFeedView);
		assertFalse(prefs().getBoolean("SharedPreferencesFirstTimeNewsFeedView", true));
	}

	/** The route the directions server gives is drawn on the map in blue, and its notice shown. */
	@Test
	public void routeIsDrawnOnTheMapWithItsCopyright() throws Exception {
		prefs().edit().putString("DirectionsHostStr", server.base()).commit();
		// Coordinates in millionths of a degree: the origin is 48.85, 2.35 and the destination is
		// 48.87, 2.29.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class)
				.putExtra("originLatE6", 48850000).putExtra("originLonE6", 2350000)
				.putExtra("destLatE6", 48870000).putExtra("destLonE6", 2290000);
		ActivityController<MapViewActivity> map = Robolectric.buildActivity(MapViewActivity.class, intent).setup();
		final MapViewActivity mapActivity = map.get();
		waitFor(() -> mapActivity.mapView.getOverlays().size() == 1 && dialogText().length() > 0);

		assertTrue(dialogText().contains(server.data("screens").getString("copyrights")));
		Route route = ((RouteOverlay) mapActivity.mapView.getOverlays().get(0)).route;
		// Three points with the corner at the origin's latitude 48850000 and the destination's
		// longitude 2290000, so the stub route runs along one axis and then the other.
		assertEquals(3, route.points.size());
		GeoPoint corner = route.points.get(1);
		assertEquals(48850000, corner.getLatitudeE6());
		assertEquals(2290000, corner.getLongitudeE6());

		final List<Paint> drawn = new ArrayList<Paint>();
		// A Canvas subclass records the paint of each non-empty path, so the route's stroke can be
		// checked without reading pixels.
		mapActivity.mapView.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				if (!path.isEmpty())
					drawn.add(paint);
			}
		});
		assertEquals(1, drawn.size());
		assertEquals(Color.BLUE, drawn.get(0).getColor());
		// Tears the map activity down so that it does not outlive the test.
		map.pause().stop().destroy();
	}
}
