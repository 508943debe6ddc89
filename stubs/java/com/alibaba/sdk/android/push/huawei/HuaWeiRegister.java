/* Stand-in for the Aliyun push SDK's Huawei channel registration (not served here): no vendor channel, so nothing is registered. */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static boolean register(Application app) {
        return false;
    }
}
