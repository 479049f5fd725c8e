/*
 * Fetches the ignored categories without blocking and answers from the callback. On success the
 * reply holds the returned code and note, with the category strings under "ignoreCategoryArray";
 * on failure it holds code -1.
 */
package com.selmelin.live_push.command.category;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 异步获取接收忽略的字典栏目
 */
public class LivePushFetchAsyncIgnoreCategorys extends AbstractLivePushMethod {


    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            ApushApi api = getApi();
            if(api != null) {
                // The call returns at once and the reply is sent later from one of the two
                // callback methods, so execute returns null before any result exists.
                api.fetchIgnoreCategoryAync(new APushAyncCallback<String>() {
                    @Override
                    public void onSuccess(int code, String note, List<String> records) {
                        Map<String, Object> resultMap = new LivePushResponse(code,note).toMap();
                        // A null record list is replaced by an empty list, and the JSON round trip
                        // yields a plain List for the reply map.
                        resultMap.put("ignoreCategoryArray", JSON.parseObject(JSON.toJSONString(records == null ? new ArrayList<>() : records, SerializerFeature.WriteNullStringAsEmpty), List.class));

                        getResult().success(resultMap);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        getResult().success(new LivePushResponse(-1,"根据类别获取字典失败").toMap());
                    }
                });
            }
        }
        return null;
    }

}
