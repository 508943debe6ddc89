/* Stand-in for the AMap location SDK's client options (not served here): stores the settings; only needAddress is used. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationPurpose { SignIn, Transport, Sport }
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private AMapLocationPurpose purpose;
    private AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean onceLocationLatest;
    private boolean onceLocation;
    private boolean wifiActiveScan;
    private boolean mockEnable;

    public AMapLocationClientOption() {}

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose p) { purpose = p; return this; }
    public AMapLocationClientOption setLocationMode(AMapLocationMode m) { mode = m; return this; }
    public AMapLocationClientOption setNeedAddress(boolean b) { needAddress = b; return this; }
    public AMapLocationClientOption setOnceLocationLatest(boolean b) { onceLocationLatest = b; return this; }
    public AMapLocationClientOption setOnceLocation(boolean b) { onceLocation = b; return this; }
    public AMapLocationClientOption setWifiActiveScan(boolean b) { wifiActiveScan = b; return this; }
    public AMapLocationClientOption setMockEnable(boolean b) { mockEnable = b; return this; }

    boolean isNeedAddress() { return needAddress; }
}
