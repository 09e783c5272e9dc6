/*
 * Drives the media grid through login and the menu against the stub server, with one test per
 * behaviour: the first-visit info page, row order, cell sizing, the country, language and search
 * filters, how each player type launches, PDF download, thumbnails, sharing, refused requests and
 * rotation. Each test reaches the screen through open(), reads the grid's filtered rows as strings
 * through rows() and finds attached cells by title through cell(). Launched intents are taken one
 * at a time from Robolectric's shadow activity. Whether YouTube is present is simulated by adding
 * resolve info and package versions to the shadow package manager.
 */
package com.pridalor.nm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.Types;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The media screen (menu "media") against the stub server's media library. */
public class MediaGridTest extends AppTestBase {

	@Override
	protected void beforeLaunch() {
		// Both first-time flags are cleared before launch so that open() lands straight on the
		// grid and not on the info page or the profile screen; the first-visit test sets the video
		// flag back on.
		prefs().edit().putBoolean("SharedPreferencesFirstTimeVideoListView", false)
				.putBoolean("SharedPreferencesFirstTimeProfileView", false).commit();
	}

	/**
	 * Logs in with the shared test password, picks the menu entry and waits until the top fragment
	 * is a MediaGridView whose adapter is set, so callers can read rows and cells at once.
	 */
	MediaGridView open(String user, String action) throws Exception {
		login(user, "secret");
		menu(action);
		waitFor(() -> top() instanceof MediaGridView && ((MediaGridView) top()).mediaGridAdapter != null);
		return (MediaGridView) top();
	}

	/** Each row as "category/.../: media, media". */
	static List<String> rows(MediaGridView grid) {
		// Example: a row with categories Products and Shakes holding Chocolate shake and Shake
		// recipes gives "Products/Shakes/: Chocolate shake Shake recipes", and a row with no
		// category starts with ":".
		List<String> rows = new ArrayList<String>();
		for (MediasItem row : grid.filteredMediaList) {
			StringBuilder sb = new StringBuilder();
			for (MediaCategoryItem category : row.mediaCategories)
				sb.append(category.title).append('/');
			sb.append(':');
			for (MediaItem media : row.mediasArray)
				sb.append(' ').append(media.title);
			rows.add(sb.toString());
		}
		return rows;
	}

	/** The shown cell of the media. */
	static MediaGridRowAdapter.CustomViewHolder cell(MediaGridView grid, String title) {
		// Only the children currently attached to each strip are searched, so a media scrolled out
		// of view is not found; the web-screen test scrolls the list first for this reason.
		for (RecyclerView strip : grid.mediaGridAdapter.recyclerVM.values())
			for (int i = 0; i < strip.getChildCount(); i++) {
				MediaGridRowAdapter.CustomViewHolder holder = (MediaGridRowAdapter.CustomViewHolder) strip.getChildViewHolder(strip.getChildAt(i));
				if (holder.titleTV.getText().toString().equals(title))
					return holder;
			}
		// A missing cell fails the test at once instead of returning null to the caller.
		throw new AssertionError("No cell " + title);
	}

	Intent nextStarted() {
		// Each call takes the next queued intent and returns null once the queue is empty, so
		// tests use null to prove that nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstVisitShowsTheInfoAndContinueLoadsTheLibrary() throws Exception {
		// Both the stored preference and the Globals field are set, so the screen shows the info
		// page whichever one it reads.
		prefs().edit().putBoolean("SharedPreferencesFirstTimeVideoListView", true).commit();
		Globals.firstTimeVideoListView = true;
		login("1001", "secret");
		menu("media");
		waitFor(() -> text().contains("Browse videos and documents here."));
		// While the info page is shown only the login request has reached the server; the library
		// request comes after Continue, which is why it sits at index 1.
		assertEquals(1, server.received.size());
		click(top().getView().findViewById(R.id.continueId));
		MediaGridView grid = (MediaGridView) top();
		waitFor(() -> grid.mediaGridAdapter != null);
		assertEquals("1", server.received.get(1).getString("MediaType"));
		assertFalse(prefs().getBoolean("SharedPreferencesFirstTimeVideoListView", true));
		assertFalse(text().contains("Browse videos and documents here."));
		// The joined text runs title, help mark, the selected country and language, then the first
		// row's category and media.
		assertTrue(text().contains("Media\n?\nUnited States\nEnglish\nGetting started\nYour first week"));
	}

	@Test
	public void rowsFollowMasterThenCategorySequenceAndMediasTheirSequence() throws Exception {
		MediaGridView grid = open("1001", "media");
		// Four rows: each row's categories followed by its medias, in sequence order.
		assertEquals("[Getting started/: Your first week Welcome to the team Starter guide,"
				+ " Products/Shakes/: Chocolate shake Shake recipes, Bars/: Protein bar, Training/: Presenting the plan]",
				rows(grid).toString());
	}

	@Test
	public void cellsFillEachRowsStripAtTheGridsCellSize() throws Exception {
		MediaGridView grid = open("1001", "media");
		assertEquals(24, Globals.mediaGridCellCacheSize);
		MediaGridRowAdapter.CustomViewHolder video = cell(grid, "Chocolate shake");
		MediaGridRowAdapter.CustomViewHolder pdf = cell(grid, "Shake recipes");
		// Every cell takes the grid's computed cellWidth and cellHeight. Videos show the share
		// button, while PDFs keep it invisible but still laid out.
		assertEquals(grid.cellWidth, video.itemView.getWidth());
		assertEquals(grid.cellHeight, video.itemView.getHeight());
		assertEquals(View.VISIBLE, video.shareB.getVisibility());
		assertEquals(View.INVISIBLE, pdf.shareB.getVisibility());
		// Uncategorized videos: one full-width cell a row.
		activity.onBackPressed();
		idle();
		menu("videosTraining");
		waitFor(() -> top() != grid && ((MediaGridView) top()).mediaGridAdapter != null);
		MediaGridView training = (MediaGridView) top();
		assertEquals("t", server.received.get(server.received.size() - 1).getString("MediaType"));
		assertEquals("[: Meet the founders, : Company story]", rows(training).toString());
		// With no categories each row holds a single media, and its cell spans the full display
		// width.
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), training.cellWidth);
	}

	@Test
	public void countryAndLanguageChooseTheRowsAndAMissingLanguageFallsBackToTheDefault() throws Exception {
		MediaGridView grid = open("1001", "media");
		Spinner country = (Spinner) grid.getView().findViewById(R.id.mediaListCountrySpinner);
		Spinner language = (Spinner) grid.getView().findViewById(R.id.mediaListLanguageSpinner);
		assertEquals("United States", country.getSelectedItem());
		// The United States offers two languages. Choosing the second reloads the rows, and only
		// media in that language remain.
		assertEquals(2, language.getCount());
		language.setSelection(1);
		waitFor(() -> rows(grid).toString().contains("Bienvenido"));
		assertEquals("[Getting started/: Bienvenido al equipo, Products/Shakes/: Batido de chocolate]", rows(grid).toString());
		country.setSelection(0);
		// Switzerland lacks the language chosen before, so the selection falls back to English
		// even though Deutsch heads its list.
		waitFor(() -> rows(grid).toString().contains("Switzerland"));
		assertEquals("Deutsch", language.getItemAtPosition(0));
		assertEquals("English", language.getSelectedItem());
		assertEquals("[Getting started/: Welcome to Switzerland]", rows(grid).toString());
	}

	@Test
	public void searchKeepsMediasWithAnyWordAndCloseRestoresAll() throws Exception {
		MediaGridView grid = open("1001", "media");
		EditText search = (EditText) grid.getView().findViewById(R.id.videosearchListET);
		// The input has outer and doubled spaces and mixed case. The words "shake" and "bar" keep
		// three media in two rows, and rows with no match are dropped.
		search.setText(" shake  BAR ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals("[Products/Shakes/: Chocolate shake Shake recipes, Bars/: Protein bar]", rows(grid).toString());
		// The close button empties the field and brings back all four rows.
		click(grid.getView().findViewById(R.id.videokeyboardToolbarLeftEntryTouchB));
		assertEquals("", search.getText().toString());
		assertEquals(4, rows(grid).size());
	}

	@Test
	public void playerTypeChoosesTheVideoIntent() throws Exception {
		MediaGridView grid = open("1001", "media");
		// "e": the watch page.
		click(cell(grid, "Your first week").itemView);
		assertEquals("http://www.youtube.com/watch?v=vFirstWeek", nextStarted().getDataString());
		// "h" without an app for vnd.youtube: asked to install YouTube.
		click(cell(grid, "Chocolate shake").itemView);
		// A null here proves no intent went out; the dialog text ends with its single button
		// label.
		assertNull(nextStarted());
		assertEquals("Please install the YouTube app to play this video.\nOK\n", dialogText());
		// With one: the first time, the update notice, then the YouTube app.
		youTubeHandles("vChocShake");
		click(cell(grid, "Chocolate shake").itemView);
		assertTrue(dialogText().startsWith("Please update the YouTube app"));
		assertNull(nextStarted());
		click(dialogButton("OK"));
		assertEquals("vnd.youtube:vChocShake", nextStarted().getDataString());
		// Confirming the notice stores the preference as false, so the notice appears only once.
		assertFalse(prefs().getBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", true));
	}

	@Test
	public void inAppPlayerNeedsYouTube4216AndPlaysTheIdOrRestartsWithTheErrorMethod() throws Exception {
		MediaGridView grid = open("1001", "media");
		// The update notice is switched off so that it does not intercept the clicks below.
		Globals.firstTimeYouTubeUpdateAlert = false;
		youTubeHandles("vWelcome01");
		// Version 4215 still sends the video to the external app, and 4216 is the first version
		// that opens VideoViewActivity.
		installYouTube(4215);
		click(cell(grid, "Welcome to the team").itemView);
		assertEquals("vnd.youtube:vWelcome01", nextStarted().getDataString());
		installYouTube(4216);
		click(cell(grid, "Welcome to the team").itemView);
		Intent player = nextStarted();
		assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("vWelcome01", player.getStringExtra("YOUTUBE_VIDEO_ID"));
		// The extra carries the cell's player type "h", so a failed in-app play can retry that
		// way.
		assertEquals("h", player.getStringExtra("YOUTUBE_ERROR_METHOD"));
		// setup() runs the whole lifecycle; a working player stays open and shows "Playing"
		// followed by the id.
		Activity playerActivity = Robolectric.buildActivity(VideoViewActivity.class, player).setup().get();
		assertFalse(playerActivity.isFinishing());
		assertEquals("Playing vWelcome01\n", text(playerActivity.getWindow().getDecorView()));
		// A disabled YouTube app: the player fails and the screen falls back.
		activity.getPackageManager().setApplicationEnabledSetting("com.google.android.youtube", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		// With the package disabled, the player finishes during create(). Its result is then
		// handed back to the grid's activity as if the player had returned.
		playerActivity = Robolectric.buildActivity(VideoViewActivity.class, player).create().get();
		ShadowActivity shadow = shadowOf(playerActivity);
		assertTrue(playerActivity.isFinishing());
		shadowOf(activity).receiveResult(player, shadow.getResultCode(), shadow.getResultIntent());
		idle();
		// "h" then finds no enabled YouTube app to start
		assertNull(nextStarted());
		assertEquals("Please install the YouTube app to play this video.\nOK\n", dialogText());
	}

	@Test
	public void pdfCellDownloadsTheFileAndOpensItInAViewer() throws Exception {
		MediaGridView grid = open("1001", "media");
		MediaGridRowAdapter.CustomViewHolder pdf = cell(grid, "Shake recipes");
		click(pdf.itemView);
		Intent[] viewer = new Intent[1];
		// The one-element array lets the lambda store the intent it polled, since lambdas can only
		// capture effectively final locals.
		waitFor(() -> (viewer[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
		File file = activity.getFileStreamPath("shake-recipes.pdf");
		// The file is saved in the app's files directory under its server name, and the viewer
		// receives it as a file URI.
		assertEquals("file:///" + file.getAbsolutePath(), viewer[0].getDataString());
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("% Shake recipes"));
		// The per-cell loading indicator is hidden again once the download finishes.
		assertEquals(View.INVISIBLE, pdf.audioPdfLoadingIV.getVisibility());
	}

	@Test
	public void intHtmlVideoOpensTheWebScreenOnItsAddress() throws Exception {
		MediaGridView grid = open("1001", "media");
		// Selecting the third row (Bars) attaches its strip, so cell() can find Protein bar.
		grid.getListView().setSelection(2);
		idle();
		click(cell(grid, "Protein bar").itemView);
		waitFor(() -> top() instanceof WebPageView);
		assertEquals("http://youtu.be/vProtBar01", top().getArguments().getString("webScreenLoadUrl"));
	}

	@Test
	public void aCellShowsTheThumbnailTheServerHasForItsId() throws Exception {
		MediaGridView grid = open("1001", "media");
		Bitmap[] shown = new Bitmap[1];
		// The thumbnail arrives asynchronously, so the wait retries until the drawable holds a
		// bitmap; its first pixel is then checked against the server's image.
		waitFor(() -> (shown[0] = ((BitmapDrawable) cell(grid, "Chocolate shake").thumbnailIV.getDrawable()).getBitmap()) != null);
		assertEquals(0xFF6D4C41, shown[0].getPixel(0, 0));
	}

	@Test
	public void aPdfNotFoundShowsTheErrorOnceAndStopsLoading() throws Exception {
		// Shake recipes
		server.data("media").getJSONObject("libraries").getJSONArray("1").getJSONObject(4).put("url", "files/gone.pdf");
		MediaGridView grid = open("1001", "media");
		MediaGridRowAdapter.CustomViewHolder pdf = cell(grid, "Shake recipes");
		click(pdf.itemView);
		waitFor(() -> dialogText().contains(activity.getString(R.string.NETWORK_ERROR_MSG_TAG)));
		assertEquals(View.INVISIBLE, pdf.audioPdfLoadingIV.getVisibility());
		// Exactly one dialog showing proves that the error was not reported twice.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
	}

	@Test
	public void shareOpensSendViewInVideoModeWithTheVideosId() throws Exception {
		MediaGridView grid = open("1001", "media");
		click(cell(grid, "Chocolate shake").shareB);
		waitFor(() -> top() instanceof SendView);
		assertEquals(Types.SendType.VIDEO.getValue(), top().getArguments().getInt("memberTemplateViewType"));
		// The share arguments carry the VIDEO send type, the media's id 111 and its title as the
		// header.
		assertEquals(111, top().getArguments().getInt("memberTemplateVideoId"));
		assertEquals("Chocolate shake", top().getArguments().getString("TemplateHeaderNameStr"));
	}

	@Test
	public void prospectWithoutProfileIsSentToTheProfileScreen() throws Exception {
		// User 2002 has no profile, so sharing is stopped with a notice whose OK leads to the
		// profile screen.
		MediaGridView grid = open("2002", "media");
		click(cell(grid, "Chocolate shake").shareB);
		assertTrue(dialogText().startsWith("Please complete your profile before you share."));
		click(dialogButton("OK"));
		waitFor(() -> top() instanceof ProfileView);
	}

	@Test
	public void aRefusedRequestShowsTheServersText() throws Exception {
		// Removing library "1" makes the server refuse the request, and its message is shown as it
		// is.
		server.data("media").getJSONObject("libraries").remove("1");
		login("1001", "secret");
		menu("media");
		waitFor(() -> dialogText().contains("There is no media library \"1\"."));
		// Closing the search then finds nothing to filter.
		click(top().getView().findViewById(R.id.videokeyboardToolbarLeftEntryTouchB));
		assertTrue(top() instanceof MediaGridView);
	}

	@Test
	public void turningTheDeviceShowsTheGridAgainWithItsThumbnails() throws Exception {
		open("1001", "media");
		// recreate() rebuilds the activity, and the field is reassigned so that helpers use the
		// new instance; the grid then reloads its four rows and their thumbnails.
		controller.recreate();
		activity = controller.get();
		waitFor(() -> top() instanceof MediaGridView && ((MediaGridView) top()).mediaGridAdapter != null);
		MediaGridView grid = (MediaGridView) top();
		assertEquals(4, rows(grid).size());
		waitFor(() -> ((BitmapDrawable) cell(grid, "Chocolate shake").thumbnailIV.getDrawable()).getBitmap() != null);
	}

	static View dialogButton(String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Takes the first view in the latest dialog whose text matches the label.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/**
	 * Registers the YouTube app as the handler for ACTION_VIEW on "vnd.youtube:" plus the given id
	 * only.
	 */
	void youTubeHandles(String videoId) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.google.android.youtube";
		info.activityInfo.name = "com.google.android.youtube.UrlActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)), info);
	}

	void installYouTube(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.youtube";
		info.versionCode = versionCode;
		// A later call replaces the earlier version, so one test can move from 4215 to 4216.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}
}
