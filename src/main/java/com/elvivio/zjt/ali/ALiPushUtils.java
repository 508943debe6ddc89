/*
 * Sets up Alibaba Cloud push for the application through the single static entry point
 * initCloudChannel. It creates the notification channel, initializes the push SDK with its channel
 * process and heartbeat disabled, and registers the device. On success, the returned device ID is
 * saved in shared preferences. It then registers the Huawei and Vivo vendor channels; the private
 * helper createNotificationChannel acts only on Android 8.0 or later.
 */
package com.elvivio.zjt.ali;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.utils.L;

public class ALiPushUtils {

    /**
     * 初始化推送服务
     */
    public static void initCloudChannel(final Application applicationContext) {
        //创建通知渠道
        createNotificationChannel(applicationContext);
        PushInitConfig.Builder builder = new PushInitConfig.Builder()
                .application(applicationContext);

        // Both options are set before build(), because the config handed to init is built from the
        // builder's state at that point.
        builder.disableChannelProcess(true);
        builder.disableChannelProcessheartbeat(true);

        // 推送SDK统一初始化接口
        PushServiceFactory.init(builder.build());

        // The service is fetched only after init; register reports its result asynchronously
        // through the callback.
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("TAG", "init cloudchannel success-----" + response);
                // The device ID is stored under "action_ali_devicId" for other code to read; on
                // failure nothing is stored and the error code and message are only logged.
                String deviceId = pushService.getDeviceId();
                L.e("TAG", "-------deviceId-------" + deviceId);
                App.getContext().getSharedPreferencesUtil().putString("action_ali_devicId",deviceId);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("TAG", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }

        });
        //以下华为通道注册
        HuaWeiRegister.register(applicationContext);
        //vivo通道注册
        VivoRegister.register(applicationContext);
    }

    /**
     * 创建nitification channel
     */
    private static void createNotificationChannel(final Application applicationContext) {
        // 通知渠道的id
        String id = "1";
        // 用户可以看到的通知渠道的名字.
        CharSequence name = "通知消息";
        // 用户可以看到的通知渠道的描述
        String description = "通知消息";

        //sdk版本 >= 8.0 添加的方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Once the system has created channel "1", later calls can only update its name and
            // description; the importance, lights, vibration and sound set here stay as first
            // registered until the channel is deleted or app data is cleared.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            mChannel.setDescription(description);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.setShowBadge(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //最后在notificationmanager中创建该通知渠道
            String packageName = applicationContext.getPackageName();
            int resId = R.raw.message;
            mChannel.setSound(Uri.parse("android.resource://"+packageName+"/"+resId), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // Register the channel with the system
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

}
