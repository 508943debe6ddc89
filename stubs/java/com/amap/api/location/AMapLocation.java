/* Stand-in for the AMap location SDK's location result (not served here): a Location plus error and address fields. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "";
    private int locationType;
    private String address = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String streetNum = "";
    private String cityCode = "";
    private String adCode = "";
    private String poiName = "";

    public AMapLocation(String provider) {
        super(provider == null ? "" : provider);
    }

    public AMapLocation(Location fix) {
        super(fix);
        if (getProvider() == null) setProvider("");
    }

    private static String nn(String s) { return s == null ? "" : s; }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public int getLocationType() { return locationType; }
    public String getAddress() { return address; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNum() { return streetNum; }
    public String getCityCode() { return cityCode; }
    public String getAdCode() { return adCode; }
    public String getPoiName() { return poiName; }

    /**
     * The setters here are package-private and turn null into an empty string, so only code in
     * this package can fill in a result; the AMap SDK's AMapLocation has public setters.
     */
    void setErrorCode(int v) { errorCode = v; }
    void setErrorInfo(String v) { errorInfo = nn(v); }
    void setLocationType(int v) { locationType = v; }
    void setAddress(String v) { address = nn(v); }
    void setCountry(String v) { country = nn(v); }
    void setProvince(String v) { province = nn(v); }
    void setCity(String v) { city = nn(v); }
    void setDistrict(String v) { district = nn(v); }
    void setStreet(String v) { street = nn(v); }
    void setStreetNum(String v) { streetNum = nn(v); }
    void setCityCode(String v) { cityCode = nn(v); }
    void setAdCode(String v) { adCode = nn(v); }
    void setPoiName(String v) { poiName = nn(v); }
}
