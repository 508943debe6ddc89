/* Stand-in for the Aliyun push SDK's vivo channel registration (not served here): no vendor channel, so this does nothing. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
        // no vendor channel here
    }
}
