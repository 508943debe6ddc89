package com.elvivio.zjt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.elvivio.zjt.agentweb.HomeAgentWebActivity;
import com.elvivio.zjt.common.Constants;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.utils.LocationalUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app's screen as Android does and waits for its main-thread work. */
public class TestSupport {

    public static HomeAgentWebActivity launch() {
        HomeAgentWebActivity activity = start(null).get();
        idle();
        return activity;
    }

    /**
     * Sets up the screen in a new process's state: the EventBus and LocationalUtils keep statics
     * that would otherwise still reach the screens of earlier tests, and the external storage
     * folder stays the one that Constants saw first, as it does in a process.
     */
    public static ActivityController<HomeAgentWebActivity> start(Intent intent) {
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.Download_File_path).getParentFile().getParentFile().toPath());
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LocationalUtils.class, "mLocationClient", null);
        return Robolectric.buildActivity(HomeAgentWebActivity.class, intent).setup();
    }

    /** The page's bridge, as the web view holds it. */
    public static JsInterface bridge(HomeAgentWebActivity activity) {
        WebView web = ReflectionHelpers.callInstanceMethod(activity, "getWebView");
        return (JsInterface) shadowOf(web).getJavascriptInterface("injectedIdp");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    public static void post(String type, String message) {
        EventBus.getDefault().post(new EventBusMessage(type, message));
        idle();
    }

    /** Geocoder answers for the tests' fixes. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        public static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** A GPS fix at 34.26, 108.94 whose address the Geocoder gives from the parts. */
    public static void setFix(String province, String city, String district, String street, String poi) {
        App app = App.getContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.26);
        fix.setLongitude(108.94);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setThoroughfare(street);
        address.setFeatureName(poi);
        GeocoderShadow.addresses = Collections.singletonList(address);
    }

    /** The page hands the app its login user through the bridge. */
    public static void login(FragmentActivity activity, int userType, String photo, String face) {
        new JsInterface(activity).saveLoginUserInfo("{\"loginUser\":{\"userType\":" + userType + ",\"photo\":\"" + photo
                + "\",\"pictureOfHumanFace\":\"" + face + "\",\"username\":\"zhang\",\"idCard\":\"610100\"}}");
    }
}
