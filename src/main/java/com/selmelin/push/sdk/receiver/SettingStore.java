package com.selmelin.push.sdk.receiver;

import com.selmelin.push.sdk.common.APushClient;

/**
 * 设置存储
 */
public class SettingStore {

    /**
     * 保存键值对
     *
     * @param key   键
     * @param value 值
     */
    public void putBoolean(String key, boolean value) {
        // All subclasses share APushClient.prefs, so keys must not collide across services.
        APushClient.prefs.put(key, value);
    }

    /**
     * 获取键值对
     *
     * @param key 键
     * @return 值，不存在时为false
     */
    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return APushClient.prefs.getBoolean(key, false);
    }
}
