/*
 * Runs the flow shared by push, innerPush and offlineMessage content, and subclasses supply only a
 * channel label and the realtime and ack flags. Each message is saved through MessageManager
 * before the alias check. A message whose alias is not bound is therefore still stored, and still
 * acknowledged where acks apply, but raises no client event.
 */
package com.selmelin.push.sdk.dispatch.handlers;

import com.selmelin.push.sdk.api.IApushEventCallback;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.dispatch.MessageHandler;
import com.selmelin.push.sdk.receiver.AliasService;
import com.selmelin.push.sdk.receiver.MessageManager;

/**
 * 推送消息处理器基类（模板方法）
 * <p>
 * 统一处理 push / innerPush / offlineMessage 三种消息的共同逻辑：
 * 解析 → 构建消息体 → 保存 → alias检查 → 事件触发 → ACK
 * <p>
 * 子类通过重写抽象方法定义各自差异。
 */
public abstract class PushMessageHandler implements MessageHandler {

    /**
     * @return 推送来源渠道，如 "MQTT" 或空字符串
     */
    public abstract String getChannel();

    /**
     * @return 是否实时消息。
     * 需要ACK时：true 使用事件类型 20，false 使用事件类型 4；
     * 不需要ACK时使用事件类型 5
     */
    public abstract boolean isRealtime();

    /**
     * @return 是否需要在保存消息后发送ACK确认
     */
    public abstract boolean isAckRequired();

    @Override
    public void handle(JSONObject message) {
        // Null messages and messages without a content object are dropped before anything is saved
        // or acknowledged.
        if (message == null) {
            return;
        }
        JSONObject content = message.getJSONObject("content");
        if (content == null) {
            return;
        }

        // 1. 解析消息字段
        String title = content.getString("title");
        String msgContent = content.getString("content");
        JSONObject extras = content.getJSONObject("extras");
        // If either aliasType or alias is missing or empty, the event fires unconditionally.
        String aliasType = extras.getString("aliasType");
        String alias = extras.getString("alias");

        // 2. 构建标准化消息体
        JSONObject rtnMessage = buildMessage(title, msgContent, extras, alias);

        // 3. 保存消息到本地
        MessageManager.getInstance().saveReceivedMessage(rtnMessage);

        // 4. alias检查：判断是否需要触发事件
        boolean shouldFire = true;
        // Example: aliasType "user" with alias "42" fires only if AliasService reports that pair
        // as bound. An alias with no aliasType skips the check and fires.
        if (!TextUtils.isEmpty(aliasType) && !TextUtils.isEmpty(alias)) {
            shouldFire = AliasService.getInstance().isAliasBound(aliasType, alias);
        }

        // 5. 构建事件实体并触发（若确需触发）
        if (shouldFire) {
            ApushEntity entity = new ApushEntity.Builder()
                    .channel(getChannel())
                    .title(title)
                    .content(msgContent)
                    .extras(extras)
                    .appActive(true)
                    .code(1)
                    .build();

            String eventType;
            if (isAckRequired()) {
                eventType = isRealtime() ? IApushEventCallback.ReceiveReissueMessage : IApushEventCallback.ReceiveMessage;
            } else {
                eventType = IApushEventCallback.ReceiveRemoteMessage;
            }
            APushClient.dispatchEvent(eventType, entity);
        }

        // 6. 保存消息后发送ACK（不受 shouldFire 影响）
        if (rtnMessage != null && isAckRequired()) {
            String messageId = rtnMessage.getString("messageId");
            MessageManager.getInstance().ackMessage(messageId);
        }
    }

    /**
     * 构建标准化的消息体
     */
    private JSONObject buildMessage(String title, String content, JSONObject extras, String alias) {
        JSONObject rtnMessage = new JSONObject();
        rtnMessage.put("title", title);
        rtnMessage.put("content", content);

        // userId is written into the caller's extras object as well, so the dispatched event's
        // extras also carry it. A missing alias becomes "" rather than null.
        if (TextUtils.isEmpty(alias)) {
            extras.put("userId", "");
        } else {
            extras.put("userId", alias);
        }
        rtnMessage.put("extras", extras);

        // messageId, userId, category and pushTime are copied up from extras next to the nested
        // object, and a missing pushTime becomes 0.
        rtnMessage.put("messageId", extras.getString("messageId"));
        rtnMessage.put("userId", extras.getString("userId"));
        rtnMessage.put("category", extras.getString("category"));
        rtnMessage.put("pushTime", extras.getLongValue("pushTime"));
        // Every stored record starts with ack 0, and ackMessage is called separately afterward by
        // handle.
        rtnMessage.put("ack", 0);

        return rtnMessage;
    }
}
