package com.elvivio.zjt.utils;

import com.amap.api.location.AMapLocation;

/**
 * Receives each successful location fix of LocationalUtils.
 */
public interface onReceiveAddress {
    void onReceiveAddressListener(AMapLocation aMapLocation);
}
