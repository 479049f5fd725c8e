/*
 * Fetches the ignored categories, waiting for them up to the timeout given as the argument. It
 * then replies with the API's code and note and the categories under "ignoreCategoryArray".
 */
package com.selmelin.live_push.command.category;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.APushSyncResult;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 阻塞获取忽略栏目
 */
public class LivePushFetchSyncIgnoreCategorys extends AbstractLivePushMethod {


    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            ApushApi api = getApi();
            if(api != null) {
                // The argument itself is the timeout, a whole number.
                long timeout = ((Number)getArguments()).longValue();
                // Blocks the calling thread until the API answers.
                APushSyncResult<String> stringResult = api.fetchIgnoreCategorySync(timeout);
                // The reply's code and note come straight from the API result, not a fixed 1.
                Map<String, Object> resultMap = new LivePushResponse(stringResult.getCode(),stringResult.getNote()).toMap();
                List<String> records = stringResult.getRecords();
                // Null records become an empty list, and the JSON round trip yields a plain List
                // for the reply map.
                resultMap.put("ignoreCategoryArray", JSON.parseObject(JSON.toJSONString(records == null ? new ArrayList<>() : records, SerializerFeature.WriteNullStringAsEmpty), List.class));
                getResult().success(resultMap);
            }
        }
        return null;
    }

}
