/*
 * Fills in the three values PlainScreenView asks for: the enroll title string, the enroll info
 * message string, and Globals.firstTimeEnrollView as the first-visit flag.
 */
package com.pridalor.nm.view;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;

/**
 * Enroll screen. It holds its title and the back button; the first visit shows
 * InfoView with its message.
 */
public class EnrollView extends PlainScreenView
{
	@Override
	int getTitleId()
	{
		return R.string.ENROLL_TITLE_TAG;
	}

	@Override
	int getInfoMsgId()
	{
		return R.string.INFO_VIEW_ENROLL_MSG_TAG;
	}

	@Override
	boolean isFirstTime()
	{
		return Globals.firstTimeEnrollView;
	}
}
