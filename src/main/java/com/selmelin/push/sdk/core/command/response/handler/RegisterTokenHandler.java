/*
 * Handles the reply to a token registration and picks which callback event to report. On success
 * it branches on the channel: third-party channels cache the third-party token; the mqtt channel
 * caches the client id, then flushes queued requests, reloads ignored categories and fetches
 * history; any other channel caches the token field as sent. The outcome is logged every time.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import com.selmelin.push.sdk.api.IApushEventCallback;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.receiver.IgnoreCategoryManager;
import com.selmelin.push.sdk.receiver.MessageManager;
import com.selmelin.push.sdk.receiver.RegisterManager;
import com.selmelin.push.sdk.receiver.UndoRequestQueue;

public class RegisterTokenHandler implements CommandHandler {
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        String token = content.getString("token");
        String thirdToken = content.getString("thirdToken");
        String tokenChannel = content.getString("tokenChannel");
        boolean isRegistered = content.getBooleanValue("isRegistered");
        String eventType = IApushEventCallback.RegisterToken;
        if (code > 0) {
            // A switch on a null String throws, so a successful reply without tokenChannel fails
            // here.
            switch (tokenChannel) {
                case "GETUI":
                case "JPUSH":
                    // When isRegistered is true caching is skipped; a missing flag reads as false,
                    // so the token is cached.
                    if (!isRegistered) {
                        RegisterManager.getInstance().cacheChannelToken(tokenChannel, thirdToken, true, true);
                    }
                    token = thirdToken;
                    break;
                case "mqtt":
                    // Falls back to the client's own id when the reply carries no mqttClientId.
                    token = content.getString("mqttClientId");
                    if (TextUtils.isEmpty(token)) {
                        token = APushClient.clientId;
                    }
                    if (!isRegistered) {
                        APushClient.prefs.put("sdk_version", "1.9.1");
                        RegisterManager.getInstance().cacheChannelToken("mqtt", token, false, true);
                    }
                    // These follow-up calls run even when isRegistered is true.
                    UndoRequestQueue.flushPendingRequests();
                    IgnoreCategoryManager.getInstance().queryIgnoreCategory(APushClient.appKey, APushClient.clientId,
                            null);
                    MessageManager.getInstance().fetchHistory("", "");
                    // Only this branch switches the result to the device-registration event; every
                    // other path, failed ones included, returns the token event.
                    eventType = IApushEventCallback.RegisterDevice;
                    break;
                default:
                    if (!isRegistered) {
                        RegisterManager.getInstance().cacheChannelToken(tokenChannel, token, false, true);
                    }
                    break;
            }
        }
        Logger.log("设备Token注册结果：" + (code > 0 ? "成功" : "失败")
                + "|渠道：" + tokenChannel + "|Token：" + token
                + "|isRegistered：" + isRegistered);
        return eventType;
    }
}
