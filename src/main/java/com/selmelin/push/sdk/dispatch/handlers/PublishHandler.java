/*
 * Routes a published command to the CommandHandler chosen by the content's action field, passing
 * code 1 and an empty note. The handler's return value is ignored.
 */
package com.selmelin.push.sdk.dispatch.handlers;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandFactory;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.dispatch.MessageHandler;

/**
 * 发布命令处理器
 * 根据action通过CommandFactory创建对应的处理器进行处理
 */
public class PublishHandler implements MessageHandler {

    @Override
    public void handle(JSONObject message) throws Exception {
        if (message != null) {
            JSONObject content = message.getJSONObject("content");
            if (content != null) {
                String action = content.getString("action");
                CommandHandler commandHandler = CommandFactory.createHandler(action);
                // When no handler matches the action, the message is dropped without logging.
                if (commandHandler != null) {
                    commandHandler.handle(1, "", content);
                }
            }
        }
    }
}
