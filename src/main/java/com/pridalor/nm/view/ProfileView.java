package com.pridalor.nm.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.FragmentUtil;

/**
 * Profile screen: its title and the back button. The first visit shows InfoView with its message.
 */
public class ProfileView extends ExtFragment
{
	boolean firstOnResume = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		parentView = inflater.inflate(R.layout.viewplainscreen, container, false);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),getActivity().getString(R.string.DefaultFont));

		final Button backBtn = (Button)parentView.findViewById(R.id.plainScreenButtonBack);
		backBtn.setOnTouchListener(new OnOneTouchListener()
		{
			@Override
			public boolean onOneTouchDown(View v, final MotionEvent event)
			{
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return(true);
			}

			public boolean onOneTouchUp(View v, final MotionEvent event)
			{
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				backBtnCB();
				return(true);
			}
		});

		TextView tv = (TextView)parentView.findViewById(R.id.plainScreenTitleTV);
		tv.setText(getString(R.string.PROFILE_TITLE_TAG));
		tv.setTypeface(font);

		return parentView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Once per opening: InfoView's Continue clears the first-time flag and its pref.
		if (firstOnResume == true)
		{
			firstOnResume = false;
			if (Globals.firstTimeProfileView && !Globals.hideInfoPage)
			{
				Bundle b = new Bundle();
				b.putString("infoViewMsgStr", getString(R.string.INFO_VIEW_PROFILE_MSG_TAG));
				Fragment newFragment = new InfoView();
				newFragment.setArguments(b);
				FragmentUtil.add(newFragment);
			}
		}
	}
}
