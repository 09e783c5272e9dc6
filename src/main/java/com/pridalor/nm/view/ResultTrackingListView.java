/*
 * Gives PlainScreenView only a title; getInfoMsgId stays 0, so onResume never opens InfoView here.
 */
package com.pridalor.nm.view;

import com.pridalor.nm.R;

/**
 * Result tracking screen. It holds its title and the back button; it has no info message.
 */
public class ResultTrackingListView extends PlainScreenView
{
	@Override
	int getTitleId()
	{
		return R.string.RESULTTRACKING_TITLE_TAG;
	}
}
