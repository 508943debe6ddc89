package com.elvivio.zjt.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvivio.zjt.utils.LocationalUtils;

/**
 * On each minute tick, asks for a new fix, which refreshes the stored address.
 */
public class AlarmReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            LocationalUtils.getLocation();
        }
    }
}
