/*
 * Fetches the bound aliases with a blocking SDK call and a timeout taken from the arguments, then
 * replies on the calling thread. A null SDK result gives code -1. Otherwise the code is 1 with the
 * SDK note and the records.
 */
package com.selmelin.live_push.command.alias;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.APushSyncResult;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.List;
import java.util.Map;

public class LivePushFetchSyncAlias extends AbstractLivePushMethod {
    @Override
    public Object execute() {
        ApushApi api;
        if (super.execute() == null) {
            if (null != (api = getApi())) {
                // The argument is the timeout, a whole number.
                long timeout = ((Number) getArguments()).longValue();
                APushSyncResult syncResult = api.fetchAliasSync(timeout);
                // The code starts at 1 and changes only for a null result; the SDK's own result
                // supplies just the note and records.
                LivePushResponse response = new LivePushResponse(1, "");
                if(syncResult == null) {
                    response.setCode(-1);
                    response.setNote("获取已绑定的别名失败");
                    getResult().success(response.toMap());
                } else {
                    response.setNote(syncResult.getNote());
                    Map<String, Object> resultMap = response.toMap();
                    // Same conversion as the async variant, but without a null-string-safe empty
                    // list, so null records serialize as JSON null.
                    String aliasArray = JSON.toJSONString(syncResult.getRecords(), SerializerFeature.WriteNullStringAsEmpty);
                    resultMap.put("aliasArray", JSON.parseObject(aliasArray, List.class));
                    getResult().success(resultMap);
                }
            }
        }
        return null;
    }
}
