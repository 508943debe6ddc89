/* Stand-in for the face check module's file path helper (not served here): the app's external files dir (or
   internal files dir when there is none) plus a sub path. */
package com.qs.aliface.utils;

import android.content.Context;

import java.io.File;

public class FilePathUtil {
    public static String getExternalFilesDir(Context context, String subPath) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        return dir.getAbsolutePath() + (subPath == null ? "" : subPath);
    }
}
