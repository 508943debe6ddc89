/* Stand-in for RongCloud IMKit's user info cache (not served here): an in-memory map by user id. */
package io.rong.imkit.userinfo;

import io.rong.imlib.model.UserInfo;

import java.util.concurrent.ConcurrentHashMap;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final ConcurrentHashMap<String, UserInfo> cache = new ConcurrentHashMap<>();

    public static RongUserInfoManager getInstance() { return INSTANCE; }

    public void refreshUserInfoCache(UserInfo info) {
        if (info == null || info.getUserId() == null) return;
        cache.put(info.getUserId(), info);
    }

    public UserInfo getUserInfo(String userId) {
        return userId == null ? null : cache.get(userId);
    }
}
