/*
 * Maps a message type string to a new handler so each incoming message is processed by the
 * matching MessageHandler. Every call builds a fresh instance, so handlers share no state through
 * this factory. Twelve exact, case-sensitive type strings are recognised, and anything else yields
 * null, which the caller must check before use.
 */
package com.selmelin.push.sdk.dispatch;

import android.text.TextUtils;

import com.selmelin.push.sdk.dispatch.handlers.FetchAllHandler;
import com.selmelin.push.sdk.dispatch.handlers.FetchHistoryHandler;
import com.selmelin.push.sdk.dispatch.handlers.InnerPushHandler;
import com.selmelin.push.sdk.dispatch.handlers.MqttConnectStatusHandler;
import com.selmelin.push.sdk.dispatch.handlers.OfflineMessageHandler;
import com.selmelin.push.sdk.dispatch.handlers.PublishHandler;
import com.selmelin.push.sdk.dispatch.handlers.QueryAliasHandler;
import com.selmelin.push.sdk.dispatch.handlers.QueryIgnoreCategoryHandler;
import com.selmelin.push.sdk.dispatch.handlers.ReceiveTokenHandler;
import com.selmelin.push.sdk.dispatch.handlers.ReleaseSettingHandler;
import com.selmelin.push.sdk.dispatch.handlers.PushHandler;
import com.selmelin.push.sdk.dispatch.handlers.ReplyHandler;

/**
 * Handler工厂
 * 根据消息类型创建对应的Handler实例
 */
public class HandlerFactory {

    /**
     * 获取消息处理器
     *
     * @param type 消息类型标识
     * @return 对应的Handler，无匹配返回null
     */
    public static MessageHandler createHandler(String type) {
        // Null and empty strings are rejected first, because switching on a null String would
        // throw a NullPointerException.
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        MessageHandler handler;
        // Matching uses String.equals, so "Push" or " push" fall through to default instead of
        // reaching PushHandler.
        switch (type) {
            // These are the same names PushEventSender hands to DispatchTask, for example
            // "receiveToken", "reply" and "mqttConnectStatus".
            case "reply":
                handler = new ReplyHandler();
                break;
            case "push":
                handler = new PushHandler();
                break;
            case "innerPush":
                handler = new InnerPushHandler();
                break;
            case "offlineMessage":
                handler = new OfflineMessageHandler();
                break;
            case "receiveToken":
                handler = new ReceiveTokenHandler();
                break;
            case "queryAlias":
                handler = new QueryAliasHandler();
                break;
            case "queryIgnoreCategory":
                handler = new QueryIgnoreCategoryHandler();
                break;
            case "fetchAll":
                handler = new FetchAllHandler();
                break;
            case "fetchHistory":
                handler = new FetchHistoryHandler();
                break;
            case "mqttConnectStatus":
                handler = new MqttConnectStatusHandler();
                break;
            case "publish":
                handler = new PublishHandler();
                break;
            case "releaseSetting":
                handler = new ReleaseSettingHandler();
                break;
            // An unrecognised type produces null rather than an exception.
            default:
                handler = null;
                break;
        }
        return handler;
    }
}
