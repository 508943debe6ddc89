/* Stand-in for the Aliyun push SDK's service interface (not served here). */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);
    String getDeviceId();
}
