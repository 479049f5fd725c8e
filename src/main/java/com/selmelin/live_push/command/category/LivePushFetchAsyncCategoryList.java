/*
 * Fetches dictionary entries for a list of categories without blocking. The argument list becomes
 * a string array for the API call. The callback later answers the caller: on success with the
 * returned code and note plus the records, and on failure with code -1.
 */
package com.selmelin.live_push.command.category;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.api.APushDict;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据类别获取字典
 */
public class LivePushFetchAsyncCategoryList extends AbstractLivePushMethod {


    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            ApushApi api = getApi();
            if(api != null) {
                // The argument must be a List of strings; an empty list is passed on as an empty
                // array.
                List<String> categorys = (List<String>)getArguments();
                api.fetchDictListByTypeAync(categorys.toArray(new String[]{}), new APushAyncCallback<APushDict>() {
                    @Override
                    public void onSuccess(int code, String note, List<APushDict> records) {
                        Map<String, Object> resultMap = new LivePushResponse(code,note).toMap();
                        // Null records become an empty list, and null String fields in each record
                        // are written as empty strings. The JSON round trip hands a plain List
                        // back for the result map.
                        resultMap.put("categoryDataDictionaryArray", JSON.parseObject(JSON.toJSONString(records == null ? new ArrayList<>() : records, SerializerFeature.WriteNullStringAsEmpty), List.class));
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
