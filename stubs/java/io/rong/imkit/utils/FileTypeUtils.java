/* Stand-in for RongCloud IMKit's file type helper (not served here): MIME type from the file extension and a
   FileProvider-based intent to open a file. */
package io.rong.imkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileTypeUtils {
    private static final Map<String, String> TYPES = new HashMap<>();
    static {
        TYPES.put("txt", "text/plain");
        TYPES.put("doc", "application/msword");
        TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        TYPES.put("xls", "application/vnd.ms-excel");
        TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        TYPES.put("ppt", "application/vnd.ms-powerpoint");
        TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("amr", "audio/amr");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("zip", "application/zip");
        TYPES.put("apk", "application/vnd.android.package-archive");
    }

    private static String typeOf(String fileName) {
        if (fileName == null) return null;
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) return null;
        return TYPES.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    public static String getIntentType(Context context, Intent intent, String fileName) {
        String type = typeOf(fileName);
        if (intent != null && type != null) intent.setType(type);
        return type;
    }

    public static Intent getOpenFileIntent(Context context, String fileName, String filePath) {
        String type = typeOf(fileName);
        if (type == null || filePath == null) return null;
        File file = new File(filePath);
        if (!file.exists()) return null;
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
