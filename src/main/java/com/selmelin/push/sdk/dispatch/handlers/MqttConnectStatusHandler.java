/*
 * Turns a connection status report, such as the ones PushEventSender.sendConnectStatusWithUrl
 * queues, into a client event that carries the note and the current server URL.
 */
package com.selmelin.push.sdk.dispatch.handlers;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.dispatch.MessageHandler;

/**
 * MQTT连接状态处理器
 * 接收MQTT服务器连接状态变化通知
 */
public class MqttConnectStatusHandler implements MessageHandler {

    @Override
    public void handle(JSONObject message) throws Exception {
        String note = message.getString("note");
        String currentUrl = message.getString("currentUrl");
        int status = message.getIntValue("status");

        ApushEntity.Builder entityBuilder = new ApushEntity.Builder();
        entityBuilder.note(note);

        String eventType = "";
        // Status 0 maps to Connecting with no code set, -1 maps to ConnectError with code -1, and
        // 1 maps to Connected with code 1.
        switch (status) {
            case 0:
                eventType = IApushEventCallback.Connecting;
                break;
            case -1:
                entityBuilder.code(-1);
                eventType = IApushEventCallback.ConnectError;
                break;
            case 1:
                entityBuilder.code(1);
                eventType = IApushEventCallback.Connected;
                break;
            // Any other status leaves eventType as the empty string and sets no code, but the
            // event is still dispatched.
            default:
                break;
        }

        JSONObject params = new JSONObject();
        // sendConnectStatus without a URL sends an empty string, so params still holds the
        // currentUrl key.
        params.put("currentUrl", currentUrl);
        entityBuilder.params(params);
        APushClient.dispatchEvent(eventType, entityBuilder.build());
    }
}
