/* Stand-in for the AMap location SDK's client options (not served here): needAddress and mockEnable change what the client does. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationPurpose { SignIn, Transport, Sport }
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private boolean needAddress = true;
    private boolean mockEnable = true;

    public AMapLocationClientOption() {}

    /**
     * Purpose, mode, once, once-latest and Wi-Fi scan settings are accepted and ignored here,
     * while AMap applies them to how it locates.
     */
    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose p) { return this; }
    public AMapLocationClientOption setLocationMode(AMapLocationMode m) { return this; }
    public AMapLocationClientOption setNeedAddress(boolean b) { needAddress = b; return this; }
    public AMapLocationClientOption setOnceLocationLatest(boolean b) { return this; }
    public AMapLocationClientOption setOnceLocation(boolean b) { return this; }
    public AMapLocationClientOption setWifiActiveScan(boolean b) { return this; }
    public AMapLocationClientOption setMockEnable(boolean b) { mockEnable = b; return this; }

    boolean isNeedAddress() { return needAddress; }
    boolean isMockEnable() { return mockEnable; }
}
