/*
 * Reads the locally stored message categories from ApushApi and replies with them under
 * messageCategoryArray, next to code 1.
 */
package com.selmelin.live_push.command.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.List;
import java.util.Map;

/**
 * 查询本地保存的消息分类
 */
public class LivePushFetchMessageCategoryList extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            ApushApi api = getApi();
            if(api != null) {
                // The reply map is built first so the category list can be added to it.
                Map<String, Object> resultMap = new LivePushResponse(1, "查询成功").toMap();
                // Serialized and parsed back so the categories reach Dart as plain maps.
                resultMap.put("messageCategoryArray", JSON.parseObject(JSON.toJSONString(api.fetchMessageCategoryList(), SerializerFeature.WriteNullStringAsEmpty), List.class));
                // In the serialized list, null String fields are written as "" because of
                // WriteNullStringAsEmpty, so Dart receives empty text for them.
                getResult().success(resultMap);
            }
        }
        return null;
    }

}
