/* Stand-in for the Aliyun push SDK's init configuration (not served here): holds the application and flags. */
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

public class PushInitConfig {
    final Application application;
    final boolean disableChannelProcess;
    final boolean disableChannelProcessHeartbeat;

    private PushInitConfig(Builder b) {
        application = b.application;
        disableChannelProcess = b.disableChannelProcess;
        disableChannelProcessHeartbeat = b.disableChannelProcessHeartbeat;
    }

    public static class Builder {
        private Application application;
        private boolean disableChannelProcess;
        private boolean disableChannelProcessHeartbeat;

        public Builder() {}

        public Builder application(Application app) { application = app; return this; }
        public Builder disableChannelProcess(boolean b) { disableChannelProcess = b; return this; }
        public Builder disableChannelProcessheartbeat(boolean b) { disableChannelProcessHeartbeat = b; return this; }
        public PushInitConfig build() { return new PushInitConfig(this); }
    }
}
