/*
 * Application subclass that keeps a static reference to itself and one SharedPreferencesUtil,
 * starts the push cloud channel, and counts started activities to tell foreground from background.
 * getContext and getSharedPreferencesUtil return null until onCreate has run. The counter is
 * changed only in the lifecycle callbacks.
 */
package com.elvivio.zjt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elvivio.zjt.ali.ALiPushUtils;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: keeps the shared preferences, starts push, and posts "appstatemonitor" with
 * "true" when the first activity starts (foreground) and "false" when the last one stops.
 */
public class App extends Application {
    private static App instance;
    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Number of activities that have started and not yet stopped; 0 means none is visible.
     */
    private int startedActivities = 0;

    public static App getContext() {
        return instance;
    }

    public SharedPreferencesUtil getSharedPreferencesUtil() {
        return sharedPreferencesUtil;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getContext is non-null for everything that runs after it, including
        // the callbacks registered below.
        instance = this;
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        ALiPushUtils.initCloudChannel(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old value, so only the 0 to 1 step posts "true".
                // When activity A opens B, B starts (1 to 2) before A stops (2 to 1), so no
                // false/true pair is posted.
                if (startedActivities++ == 0) {
                    EventBus.getDefault().post(new EventBusMessage("appstatemonitor", "true"));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement compares the new value, so only the stop that brings the count
                // back to 0 posts "false".
                if (--startedActivities == 0) {
                    EventBus.getDefault().post(new EventBusMessage("appstatemonitor", "false"));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
