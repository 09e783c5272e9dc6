/*
 * Holds two helpers for the package-specific chat utilities: an install check by package name, and
 * a plain-text send intent limited to that package.
 */
package com.pridalor.nm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What the chat app utils share: whether the app is installed, and the intent that hands it a
 * text.
 */
class ChatAppUtil {

    static boolean exists(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the false answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static Intent textIntent(String packageName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // setPackage keeps the chooser out, so only the named app can take the text.
        intent.setPackage(packageName);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that is not
        // an Activity, and callers pass any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
