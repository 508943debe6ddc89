/* Stand-in for the AMap location SDK's client (not served here): uses the platform LocationManager's last known fix
   and the platform Geocoder instead of the vendor's servers; one result per startLocation, on the main looper. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** No vendor server is asked, so the key and the privacy answers are not needed. */
    public static void setApiKey(String key) { }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) { }

    public static void updatePrivacyAgree(Context context, boolean isAgree) { }

    public void setLocationListener(AMapLocationListener l) { listener = l; }

    public void setLocationOption(AMapLocationClientOption o) { if (o != null) option = o; }

    /**
     * Unlike AMap's client, which locates in the background and keeps reporting unless
     * setOnceLocation(true) is set, this stub locates on the caller's thread, Geocoder lookup
     * included, and posts exactly one result.
     */
    public void startLocation() {
        final AMapLocation result = locate();
        final AMapLocationListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (l != null) l.onLocationChanged(result);
            }
        });
    }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return error(13, "no location service on this device");
        Location best = null;
        try {
            List<String> providers = lm.getProviders(true);
            if (providers == null || providers.isEmpty()) providers = lm.getAllProviders();
            if (providers != null) {
                for (String p : providers) {
                    Location l = lm.getLastKnownLocation(p);
                    if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                }
            }
        } catch (SecurityException e) {
            return error(12, "location permission is missing: " + e.getMessage());
        }
        if (best == null) return error(13, "no location fix is available");
        if (best.isMock() && !option.isMockEnable()) return error(15, "mock locations are not allowed");

        AMapLocation loc = new AMapLocation(best);
        loc.setErrorCode(0);
        loc.setErrorInfo("success");
        loc.setLocationType(LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? 1 : 6);
        if (option.isNeedAddress()) fillAddress(loc);
        return loc;
    }

    private void fillAddress(AMapLocation loc) {
        try {
            if (!Geocoder.isPresent()) return;
            List<Address> list = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (list == null || list.isEmpty() || list.get(0) == null) return;
            Address a = list.get(0);
            loc.setProvince(a.getAdminArea());
            loc.setCity(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
            loc.setDistrict(a.getSubLocality());
            loc.setStreet(a.getThoroughfare());
            loc.setStreetNum(a.getSubThoroughfare());
            loc.setPoiName(a.getFeatureName());
            loc.setCountry(a.getCountryName());
            loc.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "");
            // adCode is filled from the postal code and cityCode always stays "", whereas AMap
            // gives administrative area and city codes from its own data.
            loc.setAdCode(a.getPostalCode());
            loc.setCityCode("");
        } catch (IOException | IllegalArgumentException e) {
            // address fields stay ""
        }
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation loc = new AMapLocation("");
        loc.setErrorCode(code);
        loc.setErrorInfo(info);
        return loc;
    }
}
