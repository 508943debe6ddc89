/*
 * A single Robolectric test of BaseActivity's helpers, run on an activity launched with
 * notifications disabled. checkPermissions needs every listed permission granted; isRunningProcess
 * matches a whole process name and gives false for a null manager; showToast called off the main
 * thread returns at once and the toast appears once the main looper is drained. The startup
 * dialog's positive button opens this app's notification settings.
 */
package com.elvivio.zjt.base;

import static com.elvivio.zjt.TestSupport.idle;
import static com.elvivio.zjt.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.elvivio.zjt.App;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** BaseActivity's helpers: permissions, processes, toasts and the notification-settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * The application whose shadow grants permissions, and whose system services the test
     * configures.
     */
    private final App app = App.getContext();

    @Test
    public void checksPermissionsProcessesToastsAndOpensNotificationSettingsAtLaunch() throws Exception {
        // Disabled before launch so that the activity opens its notification-settings dialog
        // during startup; that dialog is clicked at the end of the test.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        BaseActivity activity = launch();
        // An empty list is true: there is nothing that lacks a grant.
        assertTrue(activity.checkPermissions(new String[0]));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(activity.checkPermissions(new String[]{Manifest.permission.CAMERA}));
        // One missing permission, RECORD_AUDIO, makes the whole check false.
        assertFalse(activity.checkPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));

        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.elvivio.zjt:push", 1, null);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        assertTrue(BaseActivity.isRunningProcess(manager, "com.elvivio.zjt:push"));
        // "com.elvivio.zjt" is a prefix of the listed name but gives false, so the match is on the
        // whole name.
        assertFalse(BaseActivity.isRunningProcess(manager, "com.elvivio.zjt"));
        // A null manager gives false rather than an exception.
        assertFalse(BaseActivity.isRunningProcess(null, "com.elvivio.zjt:push"));

        // A toast asked for off the main thread shows there, and the caller goes on.
        Thread worker = new Thread(() -> activity.showToast("后台"));
        // Daemon, so that a stuck worker cannot keep the test JVM alive; the 2000 ms join bounds
        // the wait, and isAlive false shows that showToast returned without waiting for the main
        // thread.
        worker.setDaemon(true);
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        idle();
        assertEquals("后台", ShadowToast.getTextOfLatestToast());
        activity.showToast("已保存");
        idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The settings intent names this app's package, so the screen opens for it.
        assertEquals("com.elvivio.zjt", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
