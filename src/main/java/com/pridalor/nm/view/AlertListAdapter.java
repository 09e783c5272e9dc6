/*
 * Binds each alert in the list view's filtered list to a row: unread dot, bold title, text,
 * relative creation time, a short expiry date, an edit-mode selection image, and an optional
 * scaled banner loaded through the list view's image manager. The adapter reads the filtered list,
 * edit-mode flag and selection array straight from the owning AlertListView, so those must stay in
 * step with the list it was built on. A special "more" item renders only the more label, and
 * getExpiredString and getAlertRowBannerSize serve getView.
 */
package com.pridalor.nm.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.Lib;
import com.novoda.imageloader.core.model.ImageTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class AlertListAdapter extends ArrayAdapter<AlertItem> 
{
	AlertListView alertListView;
	SimpleDateFormat expireFormatUSA;
	SimpleDateFormat expireFormatNonUSA;
	Typeface font = Typeface.createFromAsset(Globals.currentActivity.getAssets(),Globals.currentActivity.getString(R.string.DefaultFont));
	int displayWidth;

	public AlertListAdapter(AlertListView alertListViewArg) 
	{
		super(Globals.currentActivity, R.layout.listrowalert, alertListViewArg.filteredAlertList);
		Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
		displayWidth = Lib.getWidth(display);
		alertListView = alertListViewArg;
		expireFormatUSA = new SimpleDateFormat("M/d", Locale.US);
		expireFormatNonUSA = new SimpleDateFormat("d/M", Locale.US);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();
		View row=null;

		try
		{
			// A recycled view is reused only if it holds alertListRowRL, which means it came from
			// listrowalert, and neither it nor the new row is the "more" row. Any other view is
			// replaced by a fresh inflate.
			if ((convertView != null) && (convertView.findViewById(R.id.alertListRowRL) != null) && (convertView.findViewById(R.id.alertListMoreTV).getVisibility() != View.VISIBLE) && !alertListView.filteredAlertList.get(position).moreAlertsItem)
			{
				// A "more" row is never reused: its label is made visible below and this adapter
				// never hides it again, so reusing it would leave that label showing on an
				// ordinary alert.
				row = convertView;
			}

			if (row == null)
			{
				row = inflater.inflate(R.layout.listrowalert, parent, false);
			}

			AlertItem alertItem = alertListView.filteredAlertList.get(position);

			if (alertItem.moreAlertsItem == false)
			{
				ImageView iconStatusIV = (ImageView) row.findViewById(R.id.alertListIconStatusIV);
				TextView titleTV = (TextView) row.findViewById(R.id.alertListTitleTV);
				TextView descTV = (TextView) row.findViewById(R.id.alertListDescTV);
				TextView dateTV = (TextView) row.findViewById(R.id.alertListDateTV);
				TextView expireTV = (TextView) row.findViewById(R.id.alertListExpireTV);
				ImageView alertListRowEditModeIV = (ImageView) row.findViewById(R.id.alertListRowEditModeIV);
				RelativeLayout alertListRowNonEditModeRL = (RelativeLayout) row.findViewById(R.id.alertListRowNonEditModeRL);
				ImageView bannerIV = (ImageView) row.findViewById(R.id.alertListBannerIV);

				if (alertItem.status == Types.AlertStatusType.UNREAD) 
				{
					iconStatusIV.setVisibility(View.VISIBLE);
				} 
				else
				{
					iconStatusIV.setVisibility(View.INVISIBLE);
				}

				titleTV.setTypeface(font, Typeface.BOLD);
				titleTV.setText(alertItem.title);

				descTV.setTypeface(font);
				descTV.setText(alertItem.text);

				dateTV.setTypeface(font);
				// PrettyTime renders createDate relative to now, such as "3 hours ago".
				PrettyTime p = new PrettyTime();
				dateTV.setText(p.format(alertItem.createDate));

				// Cleared first so a recycled row never keeps the previous alert's expiry text; it
				// also stays empty for alerts without expireDate or already expired.
				expireTV.setText("");
				if (alertItem.expireDate != null) 
				{
					String expiredStr = getExpiredString(alertItem.expireDate);

					if (expiredStr != null) 
					{
						expireTV.setText(expiredStr);
					} 
				} 

				expireTV.setTypeface(font);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alertListRowNonEditModeRL.getLayoutParams();

				if (alertListView.editModeB)
				{
					alertListRowEditModeIV.setVisibility(View.VISIBLE);

					// editModeSelectL is indexed by list position, so it must have at least as
					// many entries as filteredAlertList.
					if (alertListView.editModeSelectL[position])
					{
						alertListRowEditModeIV.setImageResource(R.drawable.list_row_edit_mode_select);
					} 
					else
					{
						alertListRowEditModeIV.setImageResource(R.drawable.list_row_edit_mode_unselect);
					}

				   	// Shifts the row body right by 25dp to make room for the selection image; the
				   	// banner below gets the same offset so the two stay aligned.
				   	params.leftMargin = Lib.convertDpToPixel(getContext(), 25.0F);
				}
				else
				{
					params.leftMargin = 0;
					alertListRowEditModeIV.setVisibility(View.INVISIBLE);
				}

				alertListRowNonEditModeRL.setLayoutParams(params);

				// Shift the banner as well in edit mode
				params = (RelativeLayout.LayoutParams) bannerIV.getLayoutParams();

				if (alertListView.editModeB)
				{
				   	params.leftMargin = Lib.convertDpToPixel(getContext(), 25.0F);
				}
				else
				{
					params.leftMargin = 0;
				}

				bannerIV.setLayoutParams(params);

				if (alertItem.bannerFilename != null)
				{
					// bannerRowColor holds red, green and blue as integers; 255, 128, 0 gives
					// "#ff8000", used as the row background.
					String hexColor = String.format("#%02x%02x%02x", alertItem.bannerRowColor.get(0), alertItem.bannerRowColor.get(1), alertItem.bannerRowColor.get(2));

					row.setBackgroundColor(Color.parseColor(hexColor));

					List<Integer> size = getAlertRowBannerSize(alertItem);

					params = (RelativeLayout.LayoutParams)bannerIV.getLayoutParams();
					params.width = size.get(0);
					params.height = size.get(1);
					bannerIV.setLayoutParams(params);

					// The loader takes what to fetch from the view's tag, so the tag must be set
					// before load is called.
					ImageTag imageTag = new ImageTag(alertItem.bannerFilename, 0, 0, 67, 100);
					bannerIV.setTag(imageTag);
					alertListView.imageManager.getLoader().load(bannerIV);
				}
				else
				{
					row.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));

					// Clears any bitmap left from a recycled banner row and collapses the banner
					// to zero size; the white background likewise overrides a previous banner
					// colour.
					bannerIV.setImageBitmap(null);

					params = (RelativeLayout.LayoutParams)bannerIV.getLayoutParams();
					params.width = 0;
					params.height = 0;
					bannerIV.setLayoutParams(params);
				}
			}
			else
			{
				TextView moreTV = (TextView) row.findViewById(R.id.alertListMoreTV);
				// Only the more label is touched; the alert fields of this row keep their layout
				// defaults.
				moreTV.setVisibility(View.VISIBLE);
			}
		}
		catch (Throwable t) 
		{
			// The list data may be in a transient state right after a refresh; ignore and return the row as is
		}

		return row;
	}

	String getExpiredString(Calendar date)
	{
		// Compares against the current time on each call, so the label disappears once the alert
		// has expired and the list is redrawn.
		Calendar now = Calendar.getInstance();

		// If alert is currently expired, don't show any expire label
		if ((date.getTime().before(now.getTime())))
		{
			return "";
		} 
		else 
		{
			SimpleDateFormat simpleDateFormat;

			// Only locales whose country ends in "US" get month-first; for 7 March the label is
			// the expire tag plus "3/7" there and "7/3" elsewhere.
			if (Locale.getDefault().getCountry().endsWith("US")) 
			{
				simpleDateFormat = expireFormatUSA;
			} 
			else 
			{
				simpleDateFormat = expireFormatNonUSA;
			}

			return getContext().getString(R.string.EXPIRE_SHORT_LBL_TAG) + " " + simpleDateFormat.format(date.getTime());
		}
	}

	// Scales the banner to the screen width, capped at 20% of the screen height
	List<Integer> getAlertRowBannerSize(AlertItem alertItem)
	{
		// Worked case: a 1080x1920 screen and a 600x300 banner give height 300*1080/600 = 540,
		// above the cap of 384, so height becomes 384 and width 600*384/300 = 768.
		int screenWidth = Lib.getWidth(alertListView.getActivity().getWindowManager().getDefaultDisplay());
		int screenHeight = Lib.getHeight(alertListView.getActivity().getWindowManager().getDefaultDisplay());
		int returnWidth = screenWidth;
		// Integer division truncates; bannerWidth and bannerHeight must be non-zero.
		int returnHeight = (alertItem.bannerHeight * screenWidth)/alertItem.bannerWidth;

		if (returnHeight > (screenHeight * 0.2F))
		{
			returnHeight = (int)(screenHeight * 0.2F);
			returnWidth = (alertItem.bannerWidth * returnHeight)/alertItem.bannerHeight;
		}

		return new ArrayList<Integer>(Arrays.asList(returnWidth, returnHeight));
	}
}
