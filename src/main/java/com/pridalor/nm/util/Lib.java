/*
 * Most helpers act on Globals.currentActivity or a given Context, and UI work must happen on the
 * main thread. Dialogs are built in code by showDialog, and only ShowSimpleAlertDialog moves
 * itself onto the main thread. One shared progressDialog holds the busy indicator: showProgress
 * replaces it, ShowProgress reuses it, and RemoveProgress clears it. Its Cancel button reaches
 * into HttpUtil. The date helpers turn the server's UTC strings into local ones with one shared
 * pattern. DownloadPdfFromUrl works on its own thread and reports back through a main-thread local
 * broadcast.
 */
package com.pridalor.nm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Email;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Person;
import com.pridalor.nm.model.Telephone;
import com.pridalor.nm.model.Types;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: dialogs and progress, sizes, keyboard, dates in the
 * server's format, downloads and logout.
 */
public class Lib {

	/**
	 * These are the three answers getAppRunningStatus gives.
	 */
	public enum AppRunningStatus {
		APP_RUNNING_FOREGROUND, APP_RUNNING_BACKGROUND, APP_NOT_RUNNING
	}

	/**
	 * At most one progress dialog exists at a time, and this field is null when none is shown.
	 */
	private static Dialog progressDialog;

	/** The server writes and reads dates as "yyyy-MM-dd HH:mm" in UTC. */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm";

	public static AppRunningStatus getAppRunningStatus(Context context) {
		// A missing or finishing activity is checked first, so visibility is consulted only while
		// an activity is alive.
		if (Globals.currentActivity == null || Globals.currentActivity.isFinishing())
			return AppRunningStatus.APP_NOT_RUNNING;
		if (NmApplication.isActivityVisible())
			return AppRunningStatus.APP_RUNNING_FOREGROUND;
		return AppRunningStatus.APP_RUNNING_BACKGROUND;
	}

	/**
	 * A dialog with an optional title, a message and one button per label. Each button carries the
	 * dialog as its tag; a null listener just closes the dialog.
	 */
	private static Dialog showDialog(Context context, String title, String msg, String[] labels, View.OnClickListener[] listeners) {
		// The dialog is final so that the default button listener below can dismiss it.
		final Dialog dialog = new Dialog(context);
		// The window title bar is dropped, and the title is drawn as a TextView instead, so a
		// dialog without a title has no empty bar.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Padding is 16 dp, for example 32 px at density 2.0, and the message gets half of that
		// above and below.
		int pad = convertDpToPixel(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		if (title != null && title.length() > 0) {
			TextView titleTV = new TextView(context);
			titleTV.setText(title);
			titleTV.setTextSize(18);
			titleTV.setTypeface(null, Typeface.BOLD);
			layout.addView(titleTV);
		}
		TextView msgTV = new TextView(context);
		msgTV.setText(msg);
		msgTV.setTextSize(16);
		msgTV.setPadding(0, pad / 2, 0, pad / 2);
		layout.addView(msgTV);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < labels.length; i++) {
			Button button = new Button(context);
			button.setText(labels[i]);
			// Listeners passed in get the dialog through v.getTag() and must dismiss it
			// themselves. Only a null listener closes it automatically.
			button.setTag(dialog);
			if (listeners[i] != null) {
				button.setOnClickListener(listeners[i]);
			} else {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			// A zero width with weight 1 gives every button an equal share of the row, so two
			// buttons take half each.
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(buttons);
		dialog.setContentView(layout);
		// The back key and touches outside do nothing, so only a button closes the dialog.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void ShowNotificationAlertDialog(Context context, String title, String msg, String closeLbl, String viewLbl,
			OnOneClickListener closeListener, OnOneClickListener viewListener) {
		// The dialog is kept in Globals.notificationDialog so other code can reach it while it is
		// open. The close button comes first in the row.
		Globals.notificationDialog = showDialog(context, title, msg, new String[] { closeLbl, viewLbl },
				new View.OnClickListener[] { closeListener, viewListener });
	}

	public static void ShowSimpleAlertDialog(Context context, String msg) {
		// The short form has no title and a single OK button.
		ShowSimpleAlertDialog(context, null, msg, context.getString(R.string.OK_LBL_TAG));
	}

	/**
	 * Callable from any thread: a dialog is made on the main thread only, so from another thread
	 * (SmsUtil.sendSmsMsg in SendSmsTask's background) the alert is posted to the main thread.
	 */
	public static void ShowSimpleAlertDialog(final Context context, final String title, final String msg, final String btnLbl) {
		// A dialog must be created on the main thread, so a call from any other thread is reposted
		// there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// When the reposted call runs, it is on the main looper, so it passes the
					// check and shows the dialog.
					ShowSimpleAlertDialog(context, title, msg, btnLbl);
				}
			});
			return;
		}
		// The null listener makes the single button just dismiss the dialog.
		showDialog(context, title, msg, new String[] { btnLbl }, new View.OnClickListener[] { null });
	}

	public static void ShowAlertDialog(Context context, String title, String msg, String posLbl, String negLbl,
			OnOneClickListener posListener, OnOneClickListener negListener) {
		// The positive button is placed first in the row, followed by the negative one.
		showDialog(context, title, msg, new String[] { posLbl, negLbl }, new View.OnClickListener[] { posListener, negListener });
	}

	public static void ShowAlertDialog(Context context, String title, String msg, String btnLbl, View.OnClickListener listener) {
		showDialog(context, title, msg, new String[] { btnLbl }, new View.OnClickListener[] { listener });
	}

	/**
	 * The network error alert on the current activity; a null message shows the generic network
	 * error text. Every caller passes false as the flag.
	 */
	public static void ShowErrorAlertDialog(String msg, boolean popView) {
		// Globals.currentActivity must be non-null, because it provides both the strings and the
		// dialog context.
		Context context = Globals.currentActivity;
		if (msg == null)
			msg = context.getString(R.string.NETWORK_ERROR_MSG_TAG);
		// ShowSimpleAlertDialog is used so the alert reaches the main thread even when called from
		// elsewhere.
		ShowSimpleAlertDialog(context, context.getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG), msg,
				context.getString(R.string.OK_LBL_TAG));
	}

	/** A titled list; the list view carries the dialog as its tag. */
	public static void ShowListDialog(Context context, String title, List<String> items, AdapterView.OnItemClickListener listener) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		// In onItemClick the parent argument is this list, so parent.getTag() returns the dialog.
		// Nothing here dismisses it on a click.
		listView.setTag(dialog);
		listView.setOnItemClickListener(listener);
		dialog.setContentView(listView);
		dialog.show();
	}

	private static void showProgress(Context context, String msg, boolean cancel) {
		// The old dialog is removed first, so each call replaces any progress dialog already
		// showing. For example, going from Retry1 to Retry2 swaps in the one with Cancel.
		RemoveProgress();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = convertDpToPixel(context, 16);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		if (msg != null) {
			TextView tv = new TextView(context);
			tv.setText(msg);
			layout.addView(tv);
		}
		if (cancel) {
			Button button = new Button(context);
			button.setText(context.getString(R.string.CANCEL_LBL_TAG));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel tells HttpUtil and closes the progress dialog at once, rather than
					// waiting for a broadcast.
					HttpUtil.handleConnectCancel();
					RemoveProgress();
				}
			});
			layout.addView(button);
		}
		progressDialog = new Dialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(layout);
		// Because the dialog is not cancelable, it closes only through RemoveProgress or the
		// Cancel button.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void ShowProgress(Context context) {
		// ShowProgress reuses a dialog that is already showing, so a retry dialog stays up. The
		// Retry variants always replace it.
		if (progressDialog == null || !progressDialog.isShowing())
			showProgress(context, null, false);
	}

	/** Retrying within the allowance: progress with the retry text, no way to cancel. */
	public static void ShowProgressRetry1(Context context, Types.ProgressViewType type) {
		showProgress(context, context.getString(R.string.RETRY_CONNECT_MSG_TAG), false);
	}

	/** Retrying past the allowance: progress with the retry text and a Cancel button. */
	public static void ShowProgressRetry2(Context context, Types.ProgressViewType type) {
		showProgress(context, context.getString(R.string.RETRY_CONNECT_MSG_TAG), true);
	}

	public static void RemoveProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// the activity of the dialog is gone
			}
			// The field is cleared even when dismiss threw, so the next ShowProgress builds a new
			// dialog.
			progressDialog = null;
		}
	}

	public static int convertDpToPixel(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. 16 dp at density 1.5 is 24.0
		// + 0.5, which truncates to 24, and at 1.75 it is 28.0 + 0.5, which truncates to 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWidth(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	public static int getHeight(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	public static int getStatusBarHeight(Context context) {
		// The status bar height is looked up by name among the platform's dimensions, and 0 is
		// returned when the resource is absent.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/** Height in pixels of the text wrapped to the width, at the size in sp. */
	public static int getTextHeight(String text, int width, float textSizeSp, Typeface typeface) {
		TextPaint paint = new TextPaint();
		// Using scaledDensity applies the user's font scale as well as screen density. For
		// example, 16 sp at 3.0 gives 48 px.
		paint.setTextSize(textSizeSp * Resources.getSystem().getDisplayMetrics().scaledDensity);
		paint.setTypeface(typeface);
		// Width is kept at least 1 px so that an unmeasured width of 0 still lays out. A spacing
		// multiplier of 1.0, no extra spacing and no font padding give plain line heights.
		StaticLayout layout = new StaticLayout(text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		return layout.getHeight();
	}

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void toggleSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED toggles the keyboard regardless of whether it was shown explicitly.
		imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}

	public static void toggleSoftKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/** Decodes the resource scaled down by a power of two to no less than the requested size. */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size into outWidth and outHeight, and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		// The sample size doubles while both halved sides still meet the request. For 2000x1500
		// with 400x300 requested, 2 gives 1000x750 and 4 gives 500x375, but 8 would give 187 in
		// height, so 4 is used.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// The second decode loads the pixels at the chosen sample size.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static String formatDate(String serverDate, String pattern) {
		SimpleDateFormat in = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
		// The input is read as UTC, while the output formatter uses the device zone. A server time
		// of 23:30 on a device at UTC+2 prints as 01:30 of the following day.
		in.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return new SimpleDateFormat(pattern, Locale.US).format(in.parse(serverDate));
		} catch (ParseException e) {
			// Text that does not parse is returned unchanged, so callers always get a string.
			return serverDate;
		}
	}

	/** A server date (UTC) as local "yyyy-MM-dd HH:mm", the form StringToDate reads. */
	public static String DateTimeStringToLocalPrintable(String serverDate) {
		return formatDate(serverDate, SERVER_DATE_FORMAT);
	}

	/** The local date part of a server date, "yyyy-MM-dd". */
	public static String DateTimeStringToLocalDate(String serverDate) {
		return formatDate(serverDate, "yyyy-MM-dd");
	}

	/** The local time part of a server date, "HH:mm". */
	public static String DateTimeStringToLocalTime(String serverDate) {
		return formatDate(serverDate, "HH:mm");
	}

	public static String DateTimeToLocalPrintable(Date date) {
		if (date == null)
			return "";
		// The date is formatted in the device zone, because no zone is set, and null becomes an
		// empty string.
		return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).format(date);
	}

	/** Reads a local "yyyy-MM-dd HH:mm"; null when the text is not such a date. */
	public static Calendar StringToDate(String localDate) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
			// Non-lenient parsing rejects values such as month 13 or minute 61 instead of rolling
			// them over into a valid date. The text is read in the device zone.
			format.setLenient(false);
			Date date = format.parse(localDate);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal;
		} catch (ParseException e) {
			return null;
		}
	}

	public static boolean IsEmailValid(String email) {
		// A null address is invalid, and anything else must fully match the platform's email
		// pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean arrayContains(List<String> list, String str) {
		return list != null && list.contains(str);
	}

	public static boolean isStringUrl(String str) {
		return str != null && (str.startsWith("http://") || str.startsWith("https://"));
	}

	public static String guessFileName(String url, String contentDisposition, String mimeType) {
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	/** The object's entries as [key, value] pairs. */
	public static ArrayList<ArrayList<String>> jsonObjectToStringArray(JSONObject obj) {
		ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
		// Key order follows the object's iterator, so the pairs are not sorted. The result has the
		// shape that WebPageMessage reads as options.
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			ArrayList<String> pair = new ArrayList<String>();
			pair.add(key);
			// Non-string values come back as text, so a value of 5 becomes "5".
			pair.add(obj.optString(key));
			array.add(pair);
		}
		return array;
	}

	/**
	 * Downloads the file in the background into the app's files (an absolute fileName is used as
	 * it is); a url without a scheme is taken from the API host. Then the action is broadcast with
	 * the file's path in MSG_PDF_READY_FILENAME_ARG, or, on failure, the network error is shown and
	 * the action is broadcast without a path.
	 */
	public static void DownloadPdfFromUrl(final Context context, final String url, final String fileName, final String broadcastAction) {
		// The handler is bound to the main looper whichever thread calls, so the broadcast and
		// alert below run on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A relative name resolves inside the app's private files directory.
				final File file = fileName.startsWith("/") ? new File(fileName) : context.getFileStreamPath(fileName);
				boolean ok = true;
				try {
					// A URL without an http or https prefix is appended to Globals.hostStr, so
					// "/docs/a.pdf" becomes hostStr + "/docs/a.pdf".
					InputStream in = new URL(isStringUrl(url) ? url : Globals.hostStr + url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					// read returns -1 at the end of the stream, and with a non-empty buffer it
					// never returns 0, so the loop ends exactly at the end.
					while ((n = in.read(buffer)) > 0)
						out.write(buffer, 0, n);
					out.close();
					in.close();
				} catch (Exception e) {
					// Any exception, whether from the connection, the file or a read, is treated
					// as a failed download.
					ok = false;
				}
				final boolean downloaded = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(broadcastAction);
						if (downloaded) {
							// The cast selects the CharSequence overload of putExtra. Receivers
							// tell success from failure by whether this extra is present.
							intent.putExtra(Constants.MSG_PDF_READY_FILENAME_ARG, (CharSequence) file.getAbsolutePath());
						} else {
							// Progress is removed before the error alert so that the alert is not
							// covered.
							RemoveProgress();
							ShowErrorAlertDialog(null, false);
						}
						// The broadcast goes out on success and on failure alike, so a receiver
						// waiting on this action is always answered.
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				});
			}
		}).start();
	}

	public static boolean isIntentAvailable(Context context, String action, String mimeType, Uri uri) {
		Intent intent = new Intent(action);
		intent.setDataAndType(uri, mimeType);
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
		// ones an implicit startActivity can launch.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** The comma-separated packages of the sibling apps installed on the device, or null. */
	public static String getInstalledApps(Context context) {
		String[] packages = { Constants.NaturespearlProsAppPackage, Constants.NaturespearlDistAppPackage,
				Constants.UniveraProsAppPackage, Constants.UniveraDistAppPackage };
		String apps = null;
		for (String p : packages) {
			try {
				context.getPackageManager().getPackageInfo(p, 0);
				// Installed packages are joined in list order, so two found give "a,b". When none
				// is installed the result is null, not an empty string.
				apps = (apps == null) ? p : apps + "," + p;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return apps;
	}

	/**
	 * Reads the contact picked with ACTION_PICK on Contacts.CONTENT_URI: its given and family
	 * name, and every phone number and email address with its type label.
	 */
	public static Person getPersonFromIntent(Intent data, Activity activity) {
		ContentResolver resolver = activity.getContentResolver();
		// The contact id is the last path segment of the picked contact's URI.
		String[] contactId = new String[]{data.getData().getLastPathSegment()};
		String firstName = null;
		String lastName = null;
		// The structured-name row is matched by both contact id and mimetype, and only its first
		// row is read. Names stay null when no such row exists.
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
				new String[]{contactId[0], ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
				lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
			}
			cursor.close();
		}
		Person person = new Person(firstName, lastName);

		cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", contactId, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// getTypeLabel gives the localized name for a standard type, or the user's own
				// LABEL when the type is custom.
				CharSequence type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(activity.getResources(),
						cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
						cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)));
				person.telephones.add(new Telephone(type.toString(),
						cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "")));
			}
			cursor.close();
		}

		cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", contactId, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CharSequence type = ContactsContract.CommonDataKinds.Email.getTypeLabel(activity.getResources(),
						cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)),
						cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)));
				// Every address row of the contact is added together with its type label, in
				// cursor order.
				person.emails.add(new Email(type.toString(),
						cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS))));
			}
			cursor.close();
		}
		return person;
	}

	/** Forgets the session (Globals and preferences) and returns to the login form. */
	public static void logout() {
		SharedPreferences.Editor editor = Globals.currentActivity.getSharedPreferences(Constants.SharedPreferencesName, Context.MODE_PRIVATE).edit();
		editor.remove(Constants.SharedPreferencesSessionId);
		editor.remove(Constants.SharedPreferencesUserName);
		editor.remove(Constants.SharedPreferencesUserSignature);
		// commit writes synchronously, so the stored session is already gone when the login form
		// appears.
		editor.commit();
		Globals.sessionId = null;
		Globals.userName = null;
		Globals.userSignature = null;
		// The in-memory session is cleared as well as the stored one. The login form is then
		// handed to Globals.currentActivity.showLogin.
		Globals.currentActivity.showLogin();
	}
}
