/*
 * Asks the server which message categories are currently ignored for this client, and saves the
 * returned "records" array through IgnoreCategoryManager. Nothing is saved in any of these cases:
 * the response is null, the status is not 200, the body parses to null, or the code is 0 or
 * negative.
 */
package com.selmelin.push.sdk.command.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.util.http.HttpResponse;
import com.selmelin.push.sdk.device.IdGenerator;
import com.selmelin.push.sdk.model.request.BaseVO;
import com.selmelin.push.sdk.receiver.ApiClient;
import com.selmelin.push.sdk.receiver.IgnoreCategoryManager;

/**
 * 查询当前被拒绝的消息体类型
 */
public class QueryIgnoreCategoryHandler implements CommandHandler {
    @Override
    public String handle(int id, String method, JSONObject jsonObject) throws Exception {
        BaseVO vo = new BaseVO(APushClient.appKey, APushClient.clientId);
        vo.setRequestId(IdGenerator.nextId());
        HttpResponse response = ApiClient.getInstance().postEvent("queryIgnoreCategory", vo);
        if (response != null) {
            if (response.getStatusCode() == 200) {
                String result = response.getBody();
                JSONObject respObject = JSONObject.parseObject(result);
                if (respObject != null && respObject.getIntValue("code") > 0) {
                    JSONArray records = respObject.getJSONArray("records");
                    // A missing records key leaves the locally saved categories untouched. An
                    // empty array is still passed on to saveIgnoreCategories.
                    if (records != null) {
                        IgnoreCategoryManager.getInstance().saveIgnoreCategories(records);
                    }
                }
            }
        }

        return "queryIgnoreCategory";
    }
}
