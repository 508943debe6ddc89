/*
 * Immutable holder of one location record: address, creation time and coordinates, all kept as the
 * strings passed to the constructor.
 */
package com.elvivio.zjt.model;

public class LocationModel {
    private String locAddress;
    private String createTime;
    private String latitude;
    private String longitude;

    public LocationModel(String locAddress, String createTime, String latitude, String longitude) {
        this.locAddress = locAddress;
        this.createTime = createTime;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLocAddress() {
        return locAddress;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
