/*
 * Once the server accepts a read mark for one message, updates that message's read detail locally;
 * the read-detail callback name is returned either way.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.receiver.MessageManager;

public class MarkMessageReadHandler implements CommandHandler {
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        // Read before the code check, so null content throws.
        String messageId = content.getString("messageId");
        if (code > 0) {
            MessageManager.getInstance().updateReadDetail(messageId);
        }
        return IApushEventCallback.ReadDetail;
    }
}
