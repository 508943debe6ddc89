package com.elvivio.zjt.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the number on the app's launcher icon.
 */
public class AppBadgeNumUtils {

    /** The vivo launcher takes the number through its broadcast. */
    public static void setVivoBadgeNumber(Context context, int num) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcher == null ? "" : launcher.getComponent().getClassName());
        intent.putExtra("notificationNum", num);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        context.sendBroadcast(intent);
    }
}
