/*
 * Keeps a stack of fragments in R.id.fragmentContainer of Globals.currentActivity. Every add
 * pushes a back-stack entry, remove pops the latest, and getTop reads the fragment now on top.
 */
package com.pridalor.nm.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;

/**
 * The stack of screens in the current activity's fragment container: each screen is added over
 * the one below it and taken off again with remove().
 */
public class FragmentUtil {

	private static FragmentManager manager() {
		return Globals.currentActivity.getSupportFragmentManager();
	}

	public static void add(Fragment fragment) {
		// Using addToBackStack is what lets popBackStack undo exactly this add.
		// commitAllowingStateLoss commits even after the activity saved its state, but such a
		// change can be lost if the activity is restored.
		manager().beginTransaction().add(R.id.fragmentContainer, fragment).addToBackStack(null).commitAllowingStateLoss();
	}

	public static void remove() {
		// popBackStack is asynchronous, so getTop called right after may still return the fragment
		// being removed.
		manager().popBackStack();
	}

	public static Fragment getTop() {
		return manager().findFragmentById(R.id.fragmentContainer);
	}

	public static boolean amITop(Fragment fragment) {
		// This is an identity comparison: it is true only for the exact instance on top.
		return getTop() == fragment;
	}
}
