package com.selmelin.live_push.command.category;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.APushDict;
import com.selmelin.push.sdk.api.APushSyncResult;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 阻塞根据类别获取字典
 */
public class LivePushFetchSyncCategoryList extends AbstractLivePushMethod {


    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            ApushApi api = getApi();
            if(api != null) {
                // The arguments are turned into JSON and parsed back into a map. It must hold
                // "categorys", a list of strings, and "timeout", which is cast to Long.
                Map<String, Object> argument = JSON.parseObject(JSON.toJSONString(getArguments()), Map.class);
                // This call blocks the calling thread until the fetch finishes or the timeout runs
                // out.
                APushSyncResult<APushDict> dictResult = api.fetchDictListByTypeSync(((List<String>)argument.get("categorys")).toArray(new String[]{}), ((Number) argument.get("timeout")).longValue());
                Map<String, Object> resultMap = new LivePushResponse(dictResult.getCode(),dictResult.getNote()).toMap();
                List<APushDict> records = dictResult.getRecords();
                // Null records become an empty list, and null string fields become empty strings.
                resultMap.put("categoryDataDictionaryArray", JSON.parseObject(JSON.toJSONString(records == null ? new ArrayList<>() : records, SerializerFeature.WriteNullStringAsEmpty), List.class));
                getResult().success(resultMap);
            }
        }
        return null;
    }

}
