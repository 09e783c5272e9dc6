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

/** The home screen's jobs (issue 3), run through the launcher after a login against the stub server. */
public class HomeTest extends AppTestBase {

	private View view(int id) {
		return top().getView().findViewById(id);
	}

	/** The page the web screen on top shows: its url, or the html the server sent. */
	private String page() {
		WebPageView web = (WebPageView) top();
		if (shadowOf(web.webView).getLastLoadDataWithBaseURL() != null)
			return shadowOf(web.webView).getLastLoadDataWithBaseURL().data;
		return shadowOf(web.webView).getLastLoadedUrl();
	}

	private JSONObject lastReceived(int type) {
		for (int i = server.received.size() - 1; i >= 0; i--)
			if (server.received.get(i).optInt("Type") == type)
				return server.received.get(i);
		return null;
	}

	@Test
	public void bannersArePagesThatSlideAndOpenTheirUrl() throws Exception {
		login("1001", "secret");
		final ViewPager pager = (ViewPager) view(R.id.sub_view_pager);
		// Ann has three banners of type 0 and one of type 1, which the home screen leaves out.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, view(R.id.sub_indicator).getVisibility());
		waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);

		// The first banner's delay is 3 s, the second's 4 s, the third's 5 s: 0, 1, 2, then back to 1.
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());

		// The second banner opens its page in the browser (ExternalWeb 1), the first in the app's web screen.
		click(banner(1));
		assertEquals("https://www.service.example/products", shadowOf(activity).getNextStartedActivity().getDataString());
		pager.setCurrentItem(0, false);
		idle();
		click(banner(0));
		assertTrue(top() instanceof WebPageView);
		assertEquals("https://www.service.example/welcome", page());
	}

	/** The page of the pager's item, which the pager keeps while it is on or next to the screen. */
	private View banner(int item) {
		ViewPager pager = (ViewPager) view(R.id.sub_view_pager);
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof BannerImageFragment && pager.indexOfChild(f.getView()) >= 0
					&& f.getArguments().getString("file").equals(BANNER_FILES[item]))
				return f.getView();
		throw new AssertionError("No page " + item);
	}

	private static final String[] BANNER_FILES = { "banners/welcome.png", "banners/products.png", "banners/events.png" };
}
