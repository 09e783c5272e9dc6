/*
 * Sends text to WhatsApp by its package name through ChatAppUtil, and optionally points the chat
 * at one number; callers check exists first.
 */
package com.pridalor.nm.util;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a text to the WhatsApp app, which must be installed (exists).
 */
public class WhatsAppUtil {

    static final String PACKAGE = "com.whatsapp";

    public static boolean exists(Context context) {
        return ChatAppUtil.exists(context, PACKAGE);
    }

    /**
     * The chat is opened with the phone number's digits when there is one.
     */
    public static void sendMessage(Context context, String text, String phoneNumber) {
        Intent intent = ChatAppUtil.textIntent(PACKAGE, text);
        // A null or empty number adds no extra, and the chat is left to the user.
        if (phoneNumber != null && phoneNumber.length() > 0) {
            intent.putExtra("jid", phoneNumber.replaceAll("[^0-9]", "") + "@s.whatsapp.net");
        }
        context.startActivity(intent);
    }
}
