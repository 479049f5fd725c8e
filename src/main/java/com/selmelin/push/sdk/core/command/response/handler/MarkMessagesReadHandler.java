/*
 * Processes the acknowledgement of read receipts for several messages by removing the acknowledged
 * ids locally, and returns an empty event name.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.receiver.MessageManager;

public class MarkMessagesReadHandler implements CommandHandler {
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        String messageId = content.getString("messageId");
        if (TextUtils.isEmpty(messageId) || code <= 0) {
            Logger.log("消息已读回执失败:" + note);
        } else {
            // The messageId field holds comma-separated ids, so "a,b" becomes two ids; surrounding
            // spaces are not trimmed.
            MessageManager.getInstance().removeAckedMessageIds(messageId.split(","));
        }
        return "";
    }
}
