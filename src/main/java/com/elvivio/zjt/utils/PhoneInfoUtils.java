/*
 * Reads the ANDROID_ID secure setting through the application context from App, so callers need no
 * context of their own.
 */
package com.elvivio.zjt.utils;

import android.provider.Settings;

import com.elvivio.zjt.App;

public class PhoneInfoUtils {

    /** This device's Android id. */
    public static String getDeviceId() {
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
