/*
 * Static list of activities; each add first drops destroyed entries, and adding one activity twice
 * keeps two entries.
 */
package com.elvivio.zjt.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities.
 */
public class ActivityManager {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.removeIf(Activity::isDestroyed);
        activities.add(activity);
    }
}
