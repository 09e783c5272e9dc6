/*
 * Shows a one-time help message passed in the "infoViewMsgStr" argument, with a footer button and
 * a continue button that share one listener. On click the listener works out which screen the
 * message belongs to by comparing the label's text against each known message string, clears that
 * screen's first-time flag both in the "Preferences" store and in Globals, then removes the
 * fragment. The label must therefore hold exactly one of those strings for a flag to be cleared.
 */
package com.pridalor.nm.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.FragmentUtil;

public class InfoView extends ExtFragment
{
	// Marks the info screen matching the shown message as seen, then closes it
	private View.OnClickListener btnListener = new OnOneClickListener()
	{
		@Override
		public void onOneClick(View v)
		{ 
			SharedPreferences settings = InfoView.this.getActivity().getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			TextView tv = (TextView)parentView.findViewById(R.id.infoLblId);
			// The screen is identified only by the displayed text, so the label and the resource
			// strings must match exactly; the first matching branch wins.
			String tvStr = tv.getText().toString();
			
			if (tvStr.equals(getString(R.string.INFO_VIEW_EVENT_MSG_TAG)) == true)
			{
				// Each branch writes the stored flag and its Globals copy together, so the
				// in-memory value matches what was saved.
				editor.putBoolean("SharedPreferencesFirstTimeEventListView", false);
				Globals.firstTimeEventListView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_INVITATION_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeViewInvitationView", false);
				Globals.firstTimeViewInvitationView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_MEMBER_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeMemberListView", false);
				Globals.firstTimeMemberListView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_THREEWAYCALL_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeThreeWayCallListView", false);
				Globals.firstTimeThreeWayCallListView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_ALERT_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeAlertListView", false);
				Globals.firstTimeAlertListView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_PROFILE_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeProfileView", false);
				Globals.firstTimeProfileView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_REPORT_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeReportView", false);
				Globals.firstTimeReportView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_ENROLL_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeEnrollView", false);
				Globals.firstTimeEnrollView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_VIDEOS_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeVideoListView", false);
				Globals.firstTimeVideoListView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_NEWSFEED_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeNewsFeedView", false);
				Globals.firstTimeNewsFeedView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_QUICKVIDEO_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeQuickVideoView", false);
				Globals.firstTimeQuickVideoView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_SOCIALMEDIA_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeSocialMediaView", false);
				Globals.firstTimeSocialMediaView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_SHOP_MSG_TAG)) == true)
			{
				editor.putBoolean("SharedPreferencesFirstTimeShopView", false);
				Globals.firstTimeShopView = false;
			}

			// Runs even when no message matched, in which case nothing changes in the store;
			// commit writes synchronously before the fragment is removed.
			editor.commit();

			FragmentUtil.remove();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// parentView is assigned here and read later by btnListener to find the label.
		parentView = inflater.inflate(R.layout.viewinfo, container, false);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),getActivity().getString(R.string.DefaultFont));

		// With no arguments or no message the label keeps the layout's own text, which a click
		// then compares like any other.
		Bundle extras = getArguments();

        if (extras != null)
        {
	    	String msgStr = extras.getString("infoViewMsgStr");

	    	if (msgStr != null)
	    	{
	    		TextView tv = (TextView) parentView.findViewById(R.id.infoLblId);
	    		tv.setTypeface(font,Typeface.BOLD);
	    		// 18 is in scaled pixels, the TextView default unit.
	    		tv.setTextSize(18);
	    		tv.setText(msgStr);
	    	}
        }

        // The footer button is looked up inside the footer view by Constants.footerBtnId; both
        // buttons share btnListener so either one dismisses the same way.
        Button btn = (Button)parentView.findViewById(R.id.footerId).findViewById(Constants.footerBtnId);
        btn.setOnClickListener(btnListener);
        
        btn = (Button)parentView.findViewById(R.id.continueId);
        btn.setOnClickListener(btnListener);

		return parentView;
	}
}
