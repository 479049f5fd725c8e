/*
 * Handles a history-fetch response. On a positive code it stores the fetched messages and raises a
 * HistoryMessage event, and non-positive codes are ignored without logging.
 */
package com.selmelin.push.sdk.dispatch.handlers;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.dispatch.MessageHandler;
import com.selmelin.push.sdk.receiver.MessageManager;

/**
 * 拉取历史消息处理器
 */
public class FetchHistoryHandler implements MessageHandler {

    @Override
    public void handle(JSONObject message) throws Exception {
        int code = message.getIntValue("code");
        if (code > 0) {
            JSONArray aliases = message.getJSONArray("alias");
            // A missing or empty alias array sets the apush_fetch_history preference flag, while a
            // response that lists aliases leaves the flag untouched.
            if (aliases == null || aliases.size() == 0) {
                APushClient.prefs.put("apush_fetch_history", true);
            }
            MessageManager.getInstance().saveFetchedMessages(message);
            // The event carries only the code and a fixed note, not the messages themselves.
            APushClient.dispatchEvent(IApushEventCallback.HistoryMessage,
                    new ApushEntity.Builder()
                            .code(code)
                            .note("历史消息查询成功")
                            .mqttEventName("fetchHistory")
                            .build());
        }
    }
}
