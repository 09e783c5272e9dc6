package com.pridalor.nm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Hands a text to the WhatsApp app, which must be installed (exists).
 */
public class WhatsAppUtil {

    static final String PACKAGE = "com.whatsapp";

    public static boolean exists(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The chat is opened with the phone number's digits when there is one.
     */
    public static void sendMessage(Context context, String text, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (phoneNumber != null && phoneNumber.length() > 0) {
            intent.putExtra("jid", phoneNumber.replaceAll("[^0-9]", "") + "@s.whatsapp.net");
        }
        intent.setPackage(PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
