/* Stand-in for RongCloud IMKit's permission helper (not served here): checks and requests runtime permissions via androidx.core. */
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckUtil {
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    public static boolean checkPermissions(Context context, String[] permissions) {
        if (permissions == null || permissions.length == 0) return true;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean requestPermissions(Activity activity, String[] permissions) {
        if (permissions == null || permissions.length == 0) return true;
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_ASK_PERMISSIONS);
        return false;
    }
}
