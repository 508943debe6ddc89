package com.elvivio.zjt.js;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.elvivio.zjt.App;
import com.elvivio.zjt.agentweb.HomeAgentWebActivity;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.viewmodel.HomeViewModel;

import org.greenrobot.eventbus.EventBus;

/**
 * The page's bridge, added as "injectedIdp". The page hands the app what only it knows: the
 * logged-in user, location requests, events, files to download, what it sends to the backend
 * through HomeViewModel, and its unread notification count.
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
        activity.runOnUiThread(() -> homeViewModel().DownloadFile(url, "H5"));
    }

    /** Sends the person's ids with this install's push and device ids to the backend. */
    @JavascriptInterface
    public void updateAndroidId(final String personId, final String userType) {
        activity.runOnUiThread(() -> homeViewModel().updateAndroidId(personId, userType));
    }

    /** Uploads the recorded file at path with the home screen's last fix, if there is one. */
    @JavascriptInterface
    public void checkAndSaveVocal(final String personId, final String path) {
        activity.runOnUiThread(() -> homeViewModel().checkAndSaveVocal(personId, path,
                activity instanceof HomeAgentWebActivity ? ((HomeAgentWebActivity) activity).aMapLocationMessage : null));
    }

    /** Puts the IM user's name and photo of the given app type into the IM user cache. */
    @JavascriptInterface
    public void getAppUserDetails(final String userId, final String appType) {
        activity.runOnUiThread(() -> homeViewModel().getAppUserDetails(userId, appType));
    }

    @JavascriptInterface
    public void setLogParams(final String eventName, final String eventDetails) {
        activity.runOnUiThread(() -> homeViewModel().setLogParams(eventName, eventDetails));
    }

    /** Stores the page's unread notification count for the badge, which adds the IM count to it. */
    @JavascriptInterface
    public void setNotificationsNum(int num) {
        App.getContext().getSharedPreferencesUtil().putInt("action_notifications_num", num);
        EventBus.getDefault().post(new EventBusMessage("notify_num", ""));
    }

    private HomeViewModel homeViewModel() {
        return ViewModelProviders.of(activity).get(HomeViewModel.class);
    }

    private void requestLocation(String action) {
        App.getContext().getSharedPreferencesUtil().putString("action_is_sign_location", action);
        EventBus.getDefault().post(new EventBusMessage("action_get_sign_location", ""));
    }
}
