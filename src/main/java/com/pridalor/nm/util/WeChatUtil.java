package com.pridalor.nm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Hands a text to the WeChat app, which must be installed (exists).
 */
public class WeChatUtil {

    static final String PACKAGE = "com.tencent.mm";

    public static boolean exists(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void sendMessage(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
