/*
 * Base for screens that show only a title and a back button: subclasses supply the title resource
 * and may supply an info message and a first-time check. onCreateView builds the shared layout.
 * The first onResume of each instance adds InfoView when a message exists, the subclass still
 * reports a first visit and Globals.hideInfoPage is off.
 */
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
 * A screen that holds only its title and the back button. On the first visit of a screen that has
 * an info message, InfoView shows it; InfoView's Continue clears the screen's first-time flag.
 */
abstract class PlainScreenView extends ExtFragment
{
	/**
	 * Kept per instance, so a new fragment of the same screen checks again; later resumes, such as
	 * coming back from InfoView, skip the check.
	 */
	boolean firstOnResume = true;

	/** The title's string resource. */
	abstract int getTitleId();

	/** The info message's string resource, or 0 for a screen without one. */
	int getInfoMsgId()
	{
		return 0;
	}

	/** Whether the screen's info message is still to be shown. */
	boolean isFirstTime()
	{
		return false;
	}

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
				// Touch down swaps in the pressed background; returning true claims the gesture so
				// that the up event reaches this listener.
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return(true);
			}

			public boolean onOneTouchUp(View v, final MotionEvent event)
			{
				// The normal background is restored before backBtnCB runs, so the button looks
				// right if the screen stays.
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				backBtnCB();
				return(true);
			}
		});

		TextView tv = (TextView)parentView.findViewById(R.id.plainScreenTitleTV);
		tv.setText(getString(getTitleId()));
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
			// A zero message id means no InfoView at all, whatever isFirstTime returns.
			if (getInfoMsgId() != 0 && isFirstTime() && !Globals.hideInfoPage)
			{
				Bundle b = new Bundle();
				b.putString("infoViewMsgStr", getString(getInfoMsgId()));
				Fragment newFragment = new InfoView();
				newFragment.setArguments(b);
				FragmentUtil.add(newFragment);
			}
		}
	}
}
