/*
 * Prefills a new mail with address, subject and body through a mailto intent. It either targets
 * one mail app by package or shows a chooser of all apps that accept mailto. Every send goes
 * through start, which launches from Globals.currentActivity.
 */
package com.pridalor.nm.util;

import android.content.Intent;
import android.net.Uri;

import com.pridalor.nm.model.Globals;

/**
 * Opens a mail app on a new message with the address, subject and body filled in.
 */
public class EmailUtil {

    public static void sendMessageGmail(String address, String subject, String text) {
        // With the package set and that app not installed, startActivity throws
        // ActivityNotFoundException.
        start(createIntent(address, subject, text).setPackage("com.google.android.gm"));
    }

    public static void sendMessageYahoo(String address, String subject, String text) {
        start(createIntent(address, subject, text).setPackage("com.yahoo.mobile.client.android.mail"));
    }

    /**
     * Lets the user choose among the installed mail apps.
     */
    public static void sendMessageOther(String address, String subject, String text) {
        // A null chooser title shows the platform's default heading.
        start(Intent.createChooser(createIntent(address, subject, text), null));
    }

    static Intent createIntent(String address, String subject, String text) {
        // ACTION_SENDTO with a mailto URI matches mail apps only, not every app that accepts text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    static void start(Intent intent) {
        // Globals.currentActivity must be set, because the intent starts from it.
        Globals.currentActivity.startActivity(intent);
    }
}
