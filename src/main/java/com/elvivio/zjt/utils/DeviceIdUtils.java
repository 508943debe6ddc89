/*
 * Reads the device's Android release string and brand from the platform's Build constants.
 */
package com.elvivio.zjt.utils;

import android.os.Build;

public class DeviceIdUtils {

    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
