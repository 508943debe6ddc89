/*
 * Checks two effects of the app's own start under Robolectric. The first is the notification
 * channel and device id from push setup. The second is the address refresh driven by the minute
 * broadcast while the screen is alive.
 */
package com.elvivio.zjt;

import static com.elvivio.zjt.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.elvivio.zjt.agentweb.HomeAgentWebActivity;
import com.elvivio.zjt.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The app's own start: push, the minute tick. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.GeocoderShadow.class)
public class AppTest {
    private final App app = App.getContext();

    @Test
    public void pushInitCreatesChannelOneWithItsSoundAndStoresTheDeviceId() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "1" must play the raw message sound, addressed by the package's android.resource
        // URI.
        assertEquals(Uri.parse("android.resource://com.elvivio.zjt/" + R.raw.message), notifications.getNotificationChannel("1").getSound());
        // Drains the main looper before the stored push id is read.
        idle();
        String deviceId = app.getSharedPreferencesUtil().getString("action_ali_devicId", "");
        assertFalse(deviceId.isEmpty());
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), deviceId);
    }

    @Test
    public void minuteTickRefreshesTheStoredAddressUntilTheScreenCloses() {
        ActivityController<HomeAgentWebActivity> screen = TestSupport.start(null);
        TestSupport.setFix("陕西省", "西安市", "碑林区", "南大街", "钟楼");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // The stored address is the five fix parts joined with no separator.
        assertEquals("陕西省西安市碑林区南大街钟楼", app.getSharedPreferencesUtil().getString(Constants.ADDRESS, ""));

        // After destroy, a new fix and another tick leave the old address in place, so the refresh
        // stops with the screen.
        screen.pause().stop().destroy();
        TestSupport.setFix("陕西省", "西安市", "莲湖区", "西大街", "鼓楼");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals("陕西省西安市碑林区南大街钟楼", app.getSharedPreferencesUtil().getString(Constants.ADDRESS, ""));
    }
}
