/* Stand-in for the Aliyun push SDK's init configuration (not served here): holds the application; the channel process flags have no process to act on here. */
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

public class PushInitConfig {
    final Application application;

    private PushInitConfig(Builder b) {
        application = b.application;
    }

    public static class Builder {
        private Application application;

        public Builder() {}

        public Builder application(Application app) { application = app; return this; }
        public Builder disableChannelProcess(boolean b) { return this; }
        public Builder disableChannelProcessheartbeat(boolean b) { return this; }
        public PushInitConfig build() { return new PushInitConfig(this); }
    }
}
