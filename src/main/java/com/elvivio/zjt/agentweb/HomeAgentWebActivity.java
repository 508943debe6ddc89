/*
 * Hosts the app's web page and reacts to app-wide EventBus messages: it shows or hides the
 * authorization overlay, reloads the page or clears its caches, checks for updates, opens
 * downloaded files and passes location fixes to the page. onCreate wires the unread-count
 * observer. initData registers a location listener, so a later "action_get_sign_location" message
 * starts locating and each non-empty fix reaches sendSignData. sendSignData reads a
 * shared-preference flag to choose which page JavaScript function to call, then clears the flag so
 * each request is answered once. Login data is parsed again from preferences on every message.
 */
package com.elvivio.zjt.agentweb;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.hutool.core.util.ObjectUtil;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.elvivio.zjt.App;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.model.LocationModel;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.utils.CacheDataManager;
import com.elvivio.zjt.utils.CheckVersionUtils;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.LocationalUtils;
import com.elvivio.zjt.utils.onReceiveAddress;
import com.elvivio.zjt.viewmodel.CommunicationLiaisonViewModel;
import com.elvivio.zjt.viewmodel.HomeViewModel;

import io.rong.imkit.utils.FileTypeUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeAgentWebActivity extends AgentWebActivity {

    HomeViewModel viewModel;
    private CommunicationLiaisonViewModel liaisonViewModel;
    private LoginModel loginData;

    /**
     * Holds the last non-empty fix given to the listener in getLocation; null until the first fix
     * arrives.
     */
    public AMapLocation aMapLocationMessage =null;

    @Override
    public boolean isSupportEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel= ViewModelProviders.of(this).get(HomeViewModel.class);
        // The IM unread count is stored for notifyNum, then the badge is asked to refresh.
        viewModel.getUnReadNum().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer num) {
                App.getContext().getSharedPreferencesUtil().putInt("action_im_num", num);
                EventBus.getDefault().post(new EventBusMessage("notify_num", ""));
            }
        });
        checkNotifyPermissions();

    }

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    protected void initData() {
        super.initData();

        // Only registers the listener here; locating itself starts when an
        // "action_get_sign_location" message arrives.
        getLocation();

    }

    /**
     * 消息监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        // Parsed afresh on each message so the user type matches the latest login; Gson returns
        // null for the empty default, which the appstatemonitor branch checks before using it.
        loginData = GsonUtils.fromJson(App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", ""), LoginModel.class);

        if (event.getType().equals("authorization")) {
            iv_head.setImageResource(0);
            showAutherView();
        }
        else if (event.getType().equals("appstatemonitor")) {
            // A "true" message with a stored login is treated as a return to the foreground: the
            // unread count is refreshed and user type 3 gets the overlay unless the page is on the
            // "#/login" route. Anything else counts as going to the background and hides the
            // overlay.
            if (event.getMessage().equals("true") && loginData != null) {
                isAppBackground = false;//更新未读数量
                notifyNum();
                if (loginData.getLoginUser().getUserType() == 3) {
                    if (!getWebView().getUrl().contains("#/login")) {
                        showAutherView();
                    }
                } else {
                    hideAutherView();
                }
            } else {
                isAppBackground = true;
                hideAutherView();
            }
        }
        else if (event.getType().equals("action_authorization_success")) {
            hideAutherView();
        }
        else if (event.getType().equals("onResume")) {
            getWebView().reload(); //重新加载当前页
            L.e(TAG, "刷新数据");
        }
        else if (event.getType().equals("action_check_update_version")) {
            CheckVersionUtils.getVersion(getSupportFragmentManager(), this);//版本更新
        }
        else if (event.getType().equals("action_clear_cache_data")) {
            // Both WebView database files and the app cache are deleted, then AgentWeb's own cache
            // if the AgentWeb instance exists.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            CacheDataManager.clearAllCache(App.getContext());//清除缓存
            if (mAgentWeb != null) {
                mAgentWeb.clearWebCache();
            }
        }
        else if (event.getType().equals("reLogin")) {
            // Unlike the onResume branch, this loads the address from getUrl() instead of
            // reloading whatever page is showing.
            getWebView().loadUrl(getUrl());//重新加载当前页
        }
        else if (event.getType().equals("notify_num")) {
            // The badge is refreshed here only while in the background; in the foreground,
            // notifyNum runs when the appstatemonitor message reports the return.
            if (isAppBackground) {
                L.e(TAG, "------notify_num----isAppBackground---TRUE");
                notifyNum();
            } else {
                L.e(TAG, "------notify_num----isAppBackground---false");
            }
        }
        else if (event.getType().equals("action_get_sign_location")) {
            getLocationData();
        }
        else if (event.getType().equals("action_ali_push_reporting_position")) {

        }
        else if (event.getType().equals("action_umeng_push")) {
            String umengToken = event.getMessage();
            if(ObjectUtil.isNotEmpty(umengToken)){
                L.e("-----onMessageEvent-----"+umengToken);
            }
        }
        else if (event.getType().equals("action_download_file")) {
           // The message carries the downloaded file's path.
           File downloadFile = new File(event.getMessage());
           if(ObjectUtil.isNotEmpty(downloadFile)) {
               Intent intent = new Intent();
               String intentType = FileTypeUtils.getIntentType(this, intent, downloadFile.getName());
               if(ObjectUtil.isNotEmpty(intentType)){
                   // Only plain text, Word, Excel and PDF types are handed to another app; other
                   // or unknown types just show a toast with the saved path.
                   if(intentType.equals("text/plain")||
                      intentType.equals("application/msword")||
                      intentType.equals("application/vnd.ms-excel")||
                      intentType.equals("application/pdf")){
                       // 获取打开文件的Intent对象
                       final Intent openFileIntent = FileTypeUtils.getOpenFileIntent(this,downloadFile.getName(),downloadFile.getPath());
                       if (openFileIntent != null) {
                           // Lets the receiving app read the file through the intent's URI.
                           openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 授予目录临时共享权限
                           startActivity(openFileIntent);
                       } else {
                           showToast("打开失败");
                       }
                   }else {
                       showToast("文件已下载到" + downloadFile.getPath());
                   }
               }else {
                   showToast("文件已下载到" + downloadFile.getPath());
               }
           }
        }
    }


    /**
     * 获取打卡地址
     */
    private void getLocationData() {

        // Locating starts only on Android 6.0 and above; when permission is missing, it is
        // requested and no locating starts in this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (LocationalUtils.checkPermissionLocation(this)) {
                LocationalUtils.getLocation();//开始定位
            } else {
                LocationalUtils.requestPermissionsLocation(this);
            }
        }
    }

    /**
     * 接受定位数据
     */
    private void getLocation() {
        // Each non-empty fix is stored, turned into a LocationModel stamped with the current time
        // in milliseconds as a string, and passed to sendSignData.
        LocationalUtils.setOnReceiveAddressListener(new onReceiveAddress() {
            @Override
            public void onReceiveAddressListener(AMapLocation aMapLocation) {
                if (ObjectUtil.isNotEmpty(aMapLocation)) {
                    aMapLocationMessage=aMapLocation;
                        //可在其中解析amapLocation获取相应内容。
                        String locAddress = aMapLocation.getProvince()  //省信息
                                + aMapLocation.getCity()     //城市信息
                                + aMapLocation.getDistrict()  //城区信息
                                + aMapLocation.getStreet()    //街道信息
                                + aMapLocation.getPoiName();

                        LocationModel locationModel = new LocationModel(
                                locAddress,
                                System.currentTimeMillis() + "",
                                aMapLocation.getLatitude() + "",
                                aMapLocation.getLongitude() + ""
                        );
                        sendSignData(locationModel);
                        L.e(locAddress + "-----");
                }
            }

        });
    }


    /**
     * 发送定位数据到html
     */
    public void sendSignData(LocationModel locationModel) {
        String position = "";
        String taskMethod = "";
        // The flag picks the target: "action_sign_location" calls window.setLocation,
        // "action_up_location" calls window.upAdress, and any other value, empty included, sends
        // nothing.
        String action = App.getContext().getSharedPreferencesUtil().getString("action_is_sign_location", "");//是签到还是信息上报
        if (action.equals("action_sign_location")) {
            position = locationModel.getLocAddress();
            taskMethod = "javascript:window.setLocation('" + escapeJs(locationModel.getCreateTime() + "@" + locationModel.getLongitude() + "@" + locationModel.getLatitude() + "@" + locationModel.getLocAddress()) + "')";//正常传值 时间@经度@纬度@地址
            // Only the else branch acts: a missing longitude, latitude or address shows a toast
            // and returns before the flag is cleared, so the request stays pending for the next
            // fix.
            if (ObjectUtils.isNotEmpty(locationModel.getLongitude()) && ObjectUtils.isNotEmpty(locationModel.getLatitude()) && ObjectUtils.isNotEmpty(locationModel.getLocAddress())) {
            } else {
                showToast("定位失败，请稍后再试");
                return;
            }
        } else if (action.equals("action_up_location")) {
            // position is only logged; the page receives the @-joined string instead.
            position = GsonUtils.toJson(locationModel);
            taskMethod = "javascript:window.upAdress('" + escapeJs(locationModel.getCreateTime() + "@" + locationModel.getLongitude() + "@" + locationModel.getLatitude() + "@" + locationModel.getLocAddress()) + "')";//正常传值 时间@经度@纬度@地址
            if (ObjectUtils.isNotEmpty(locationModel.getLongitude()) && ObjectUtils.isNotEmpty(locationModel.getLatitude()) && ObjectUtils.isNotEmpty(locationModel.getLocAddress())) {
            } else {
                showToast("定位失败，请稍后再试");
                return;
            }
        }
        if (ObjectUtil.isNotEmpty(action) && ObjectUtil.isNotEmpty(taskMethod)) {
            L.e("position----" + position);
            L.e("上报数据----" + taskMethod);
            getWebView().loadUrl(taskMethod);
        }
        // After the flag is cleared, later fixes are ignored until another request sets it again.
        App.getContext().getSharedPreferencesUtil().putString("action_is_sign_location", "");
    }

    /**
     * 转义单引号字符串中的特殊字符，避免破坏js语句
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; doing it later would double the backslashes added for
        // quotes and line breaks. For example, it's becomes it\'s.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
