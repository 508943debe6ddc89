package com.elvivio.zjt.js;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.elvivio.zjt.App;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.viewmodel.HomeViewModel;

import org.greenrobot.eventbus.EventBus;

/**
 * The page's bridge, added as "injectedIdp". The page hands the app what only it knows: the
 * logged-in user, location requests, events and files to download.
 */
public class JsInterface {
    private final FragmentActivity activity;

    public JsInterface(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Stores the login user JSON ({"loginUser": {...}}). */
    @JavascriptInterface
    public void saveLoginUserInfo(String json) {
        App.getContext().getSharedPreferencesUtil().putString("loginUserInfo", json);
    }

    /** Asks for a fix to sign in with; the answer is window.setLocation. */
    @JavascriptInterface
    public void signLocation() {
        requestLocation("action_sign_location");
    }

    /** Asks for a fix to report; the answer is window.upAdress. */
    @JavascriptInterface
    public void upLocation() {
        requestLocation("action_up_location");
    }

    /** Posts any other event type, for example "authorization" or "reLogin". */
    @JavascriptInterface
    public void postMessage(String type, String message) {
        EventBus.getDefault().post(new EventBusMessage(type, message));
    }

    @JavascriptInterface
    public void downloadFile(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewModelProviders.of(activity).get(HomeViewModel.class).DownloadFile(url, "H5");
            }
        });
    }

    private void requestLocation(String action) {
        App.getContext().getSharedPreferencesUtil().putString("action_is_sign_location", action);
        EventBus.getDefault().post(new EventBusMessage("action_get_sign_location", ""));
    }
}
