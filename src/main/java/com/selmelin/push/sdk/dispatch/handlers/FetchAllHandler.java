/*
 * Stores the server's timeLine from a fetch-all response in preferences, then hands the whole
 * response to MessageManager to save the fetched messages.
 */
package com.selmelin.push.sdk.dispatch.handlers;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.dispatch.MessageHandler;
import com.selmelin.push.sdk.receiver.MessageManager;

/**
 * 拉取全部消息处理器
 */
public class FetchAllHandler implements MessageHandler {

    @Override
    public void handle(JSONObject message) throws Exception {
        // A missing timeLine reads as 0.
        long timeLine = message.getLongValue("timeLine");
        APushClient.prefs.put("timeLine", timeLine);
        MessageManager.getInstance().saveFetchedMessages(message);
    }
}
