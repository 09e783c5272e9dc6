/*
 * A Fragment base whose view is whatever a subclass put in parentView before onCreateView runs. It
 * wires the help buttons in that view, and when resumed it turns a set pendingPop flag into one
 * generic error dialog. Back from MainActivity and the screen's back button both end in backBtnCB,
 * which removes the top fragment through FragmentUtil.
 */
package com.pridalor.nm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

/**
 * Base of the app's screens. A screen sets parentView in onCreateView; Back and the screen's
 * back button take the top screen off the stack; an error that arrived while the app was not
 * visible (pendingPop) is shown when the screen comes back.
 */
public class ExtFragment extends Fragment {
	public View parentView;
	public boolean pendingPop = false;
	public boolean handleBackBtn = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns null if parentView was never set, and then the framework does not call
		// onViewCreated.
		return parentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHelpButton(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingPop) {
			// Cleared before the dialog, so each setting of the flag shows it once.
			pendingPop = false;
			Lib.RemoveProgress();
			Lib.ShowErrorAlertDialog(null, false);
		}
	}

	public void backBtnCB() {
		FragmentUtil.remove();
	}

	public void onBackPressed() {
		backBtnCB();
	}

	public void setHelpButton(View view) {
		HelpButton.wire(view);
	}
}
