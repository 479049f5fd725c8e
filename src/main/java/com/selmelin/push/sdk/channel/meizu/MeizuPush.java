/*
 * Registers the Meizu push channel by handing the application, appId and appKey straight to
 * PushManager.register.
 */
package com.selmelin.push.sdk.channel.meizu;

import android.app.Application;

import com.meizu.cloud.pushsdk.PushManager;

/**
 * 魅族推送通道注册
 */
public class MeizuPush {

    public static void register(Application application, String appId, String appKey) {
        PushManager.register(application, appId, appKey);
    }
}
