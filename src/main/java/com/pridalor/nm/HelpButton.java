/*
 * A static helper that ExtFragment and ExtListFragment call on each new view. It puts one shared
 * one-click listener on whichever of the two help buttons the view holds, and that listener stacks
 * a WebPageView fragment whose arguments name the help page.
 */
package com.pridalor.nm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.WebPageView;

/**
 * Wires a view's help buttons (R.id.ButtonHelp, R.id.ButtonTouchHelp): a click opens the
 * "VIEWHELP" web page for the help index the button carries as its tag.
 */
class HelpButton {

	static void wire(View view) {
		if (view == null)
			return;
		// One listener serves both buttons, so a tap on one and then the other within half a
		// second opens a single page.
		OnOneClickListener listener = new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				// A button with no tag, or with a tag that is not an Integer, does nothing when
				// clicked.
				if (v.getTag() instanceof Integer) {
					Bundle b = new Bundle();
					b.putString("webViewPageName", "VIEWHELP");
					b.putInt("webViewHelpPageName", (Integer) v.getTag());
					b.putBoolean("webViewFooter", true);
					Fragment newFragment = new WebPageView();
					newFragment.setArguments(b);
					FragmentUtil.add(newFragment);
				}
			}
		};
		View help = view.findViewById(R.id.ButtonHelp);
		if (help != null)
			help.setOnClickListener(listener);
		View touchHelp = view.findViewById(R.id.ButtonTouchHelp);
		if (touchHelp != null)
			touchHelp.setOnClickListener(listener);
	}
}
