/*
 * Records a device token delivered through PushEventSender.sendTokenWithChannel, registers it with
 * RegisterManager, and notifies the client with the token and the channel name.
 */
package com.selmelin.push.sdk.dispatch.handlers;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.dispatch.MessageHandler;
import com.selmelin.push.sdk.receiver.RegisterManager;

/**
 * APP设备token处理器
 */
public class ReceiveTokenHandler implements MessageHandler {

    @Override
    public void handle(JSONObject message) throws Exception {
        if (message == null) return;
        // A missing thirdChannel reads as false, so a token sent without the flag is stored as
        // pushToken.
        boolean thirdChannel = message.getBooleanValue("thirdChannel");
        String token = message.getString("token");
        String channel = message.getString("channel");
        String eventType;
        // true stores the token in APushClient.thirdToken and fires event 13. false stores it in
        // pushToken and fires event 12.
        if (thirdChannel) {
            APushClient.thirdToken = token;
            eventType = IApushEventCallback.ReceiveThirdToken;
        } else {
            APushClient.pushToken = token;
            eventType = IApushEventCallback.ReceiveToken;
        }
        // The static field is set before registration and before the event, so listeners that read
        // APushClient.pushToken or thirdToken already see the new value.
        RegisterManager.getInstance().registerToken(token, thirdChannel, channel);
        APushClient.dispatchEvent(eventType, new ApushEntity.Builder()
                .code(1)
                .channel(channel)
                .token(token)
                .build());
    }
}
