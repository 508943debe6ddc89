/*
 * Chooses a settings screen by SDK level and starts it from the given context for this app's
 * package name.
 */
package com.elvivio.zjt.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class NotifyManagerUtils {

    /** Opens this app's notification settings, or its details screen before Android 8. */
    public static void openNotificationSettingsForApp(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // This screen takes the package as an extra, whereas the older details screen reads it
            // from a package: URI.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }
}
