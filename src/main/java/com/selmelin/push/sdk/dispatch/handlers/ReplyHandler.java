/*
 * Completes an asynchronous operation reply, such as those queued by
 * PushEventSender.sendReplyWithCode. The CommandHandler for its eventName processes the content
 * and chooses which client event to raise.
 */
package com.selmelin.push.sdk.dispatch.handlers;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.command.CommandFactory;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.dispatch.MessageHandler;

/**
 * 异步操作回复处理器
 */
public class ReplyHandler implements MessageHandler {

    @Override
    public void handle(JSONObject message) throws Exception {
        if (message != null) {
            JSONObject content = message.getJSONObject("content");
            if (content != null) {
                int code = content.getIntValue("code");
                String note = content.getString("note");
                String eventName = content.getString("eventName");

                CommandHandler commandHandler = CommandFactory.createHandler(eventName);
                String eventType = "";
                // The command handler picks the event type from code, note and content. With no
                // matching handler, eventType stays empty.
                if (commandHandler != null) {
                    eventType = commandHandler.handle(code, note, content);
                }
                // A null or empty event type ends processing, so a reply whose command needs no
                // client notification raises nothing.
                if (TextUtils.isEmpty(eventType)) {
                    return;
                }

                // Example: a sendReply call yields code 1 and the caller's note, and both are
                // copied into the entity with eventName set as mqttEventName.
                ApushEntity entity = new ApushEntity.Builder()
                        .code(code)
                        .note(note)
                        .mqttEventName(eventName)
                        .content(content.toJSONString())
                        .build();
                // The whole reply content, including code, note and eventName, is passed on as
                // entity params, and as JSON text in the entity content.
                if (content != null) {
                    entity.setParams(content);
                }
                APushClient.dispatchEvent(eventType, entity);
            }
        }
    }
}
