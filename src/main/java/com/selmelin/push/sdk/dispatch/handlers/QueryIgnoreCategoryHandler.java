/*
 * Completes an ignored-category query. It saves the returned categories through
 * IgnoreCategoryManager and reports them as a list of strings to the callback registered under
 * requestId, and that callback is removed afterward.
 */
package com.selmelin.push.sdk.dispatch.handlers;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.dispatch.MessageHandler;
import com.selmelin.push.sdk.receiver.CallbackRegistry;
import com.selmelin.push.sdk.receiver.IgnoreCategoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询屏蔽消息类别处理器
 */
public class QueryIgnoreCategoryHandler implements MessageHandler {

    @Override
    public void handle(JSONObject message) {
        if (message != null) {
            int code = message.getIntValue("code");
            String note = message.getString("note");
            String requestId = message.getString("requestId");
            JSONArray records = message.getJSONArray("records");
            APushAyncCallback callback = null;
            try {
                if (!TextUtils.isEmpty(requestId)) {
                    callback = CallbackRegistry.getCallback(requestId);
                }
                List<String> categoryList = new ArrayList<>();
                // Only a positive code sets query_ignore_flag and saves records. With code 0 or
                // below, the callback still gets onSuccess with an empty list.
                if (code > 0) {
                    IgnoreCategoryManager.getInstance().putBoolean("query_ignore_flag", true);
                    // An empty records array sets the flag but does not call saveIgnoreCategories,
                    // so previously saved categories are not overwritten here.
                    if (records != null && records.size() > 0) {
                        IgnoreCategoryManager.getInstance().saveIgnoreCategories(records);
                        for (int i = 0; i < records.size(); i++) {
                            categoryList.add(records.getString(i));
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(code, note, categoryList);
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
