/* Stand-in for the Aliyun push SDK's factory (not served here): registration gives this install a stable random id
   kept in the stand-in's own SharedPreferences; no vendor server is contacted. */
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static final String PREFS = "push_stub";
    private static final String KEY_ID = "device_id";

    private static volatile Application application;
    private static final Service SERVICE = new Service();

    public static void init(PushInitConfig config) {
        application = config == null ? null : config.application;
    }

    public static CloudPushService getCloudPushService() { return SERVICE; }

    private static final class Service implements CloudPushService {
        private volatile String deviceId;

        @Override
        public void register(Context context, final CommonCallback callback) {
            Handler main = new Handler(Looper.getMainLooper());
            if (application == null) {
                main.post(new Runnable() {
                    @Override public void run() { if (callback != null) callback.onFailed("-1", "not initialised"); }
                });
                return;
            }
            synchronized (this) {
                SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String id = prefs.getString(KEY_ID, null);
                if (id == null || id.isEmpty()) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(KEY_ID, id).commit();
                }
                deviceId = id;
            }
            main.post(new Runnable() {
                @Override public void run() { if (callback != null) callback.onSuccess("success"); }
            });
        }

        @Override
        public String getDeviceId() { return deviceId; }
    }
}
