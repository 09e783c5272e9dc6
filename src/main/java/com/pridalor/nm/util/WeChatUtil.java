/*
 * Sends text to WeChat by its package name: exists asks ChatAppUtil whether that package is
 * installed, and sendMessage starts the intent ChatAppUtil builds for it.
 */
package com.pridalor.nm.util;

import android.content.Context;

/**
 * Hands a text to the WeChat app, which must be installed (exists).
 */
public class WeChatUtil {

    static final String PACKAGE = "com.tencent.mm";

    public static boolean exists(Context context) {
        return ChatAppUtil.exists(context, PACKAGE);
    }

    public static void sendMessage(Context context, String text) {
        context.startActivity(ChatAppUtil.textIntent(PACKAGE, text));
    }
}
