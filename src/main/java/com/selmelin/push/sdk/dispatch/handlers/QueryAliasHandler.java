/*
 * Completes an alias query. Each returned alias record is saved as a bindAlias event through
 * EventManager and collected into a list for the caller's callback. The callback is looked up by
 * requestId in CallbackRegistry and removed in the finally block whenever a requestId was given,
 * whether the query succeeded or threw.
 */
package com.selmelin.push.sdk.dispatch.handlers;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushAlias;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.dispatch.MessageHandler;
import com.selmelin.push.sdk.model.APushEvent;
import com.selmelin.push.sdk.receiver.AliasService;
import com.selmelin.push.sdk.receiver.CallbackRegistry;
import com.selmelin.push.sdk.receiver.EventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询别名命令处理器
 */
public class QueryAliasHandler implements MessageHandler {

    @Override
    public void handle(JSONObject message) {
        if (message != null) {
            int code = message.getIntValue("code");
            String note = message.getString("note");
            String requestId = message.getString("requestId");
            JSONArray records = message.getJSONArray("records");
            // The callback stays null when requestId is empty, and then the results are only
            // persisted.
            APushAyncCallback callback = null;
            List<APushAlias> aliasList = new ArrayList<>();
            try {
                if (!TextUtils.isEmpty(requestId)) {
                    callback = CallbackRegistry.getCallback(requestId);
                }
                // Records are stored whatever the code, and query_alias_flag is set even for an
                // empty array. Only a null records value skips both.
                if (records != null) {
                    AliasService.getInstance().putBoolean("query_alias_flag", true);
                    for (int i = 0; i < records.size(); i++) {
                        JSONObject alias = records.getJSONObject(i);
                        String aliasType = alias.getString("aliasType");
                        String aliasStr = alias.getString("alias");
                        // Each alias becomes an event keyed by aliasType as propKey, with alias as
                        // propValue and status "1".
                        APushEvent event = new APushEvent.Builder()
                                .eventType("alias")
                                .eventName("bindAlias")
                                .propKey(aliasType)
                                .propValue(aliasStr)
                                .status("1")
                                .delByField("propKey")
                                .build();
                        Logger.log("查询别名成功|数据保存结果:" + EventManager.getInstance().updateEvent(event));

                        APushAlias apushAlias = new APushAlias();
                        apushAlias.setAliasType(aliasType);
                        apushAlias.setAlias(aliasStr);
                        aliasList.add(apushAlias);
                    }
                }
                // onSuccess receives the server's code and note unchanged, so a non-positive code
                // still arrives through onSuccess, together with whatever aliases were listed.
                if (callback != null) {
                    callback.onSuccess(code, note, aliasList);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
                Logger.logException(e);
            } finally {
                if (!TextUtils.isEmpty(requestId)) {
                    CallbackRegistry.removeCallback(requestId);
                }
            }
        }
    }
}
