/*
 * Asks the SDK for the bound aliases asynchronously and replies from its callback, so execute
 * returns before the channel reply is sent. On success the SDK code and note are passed through
 * along with the alias list. On failure the reply is -1.
 */
package com.selmelin.live_push.command.alias;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.APushAlias;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LivePushFetchAsyncAlias extends AbstractLivePushMethod {
    @Override
    public Object execute() {
        ApushApi api;
        if (super.execute() == null) {
            // Without an api no reply is sent at all.
            if (null != (api = getApi())) {
                api.fetchAliasAync(new APushAyncCallback<APushAlias>() {
                    @Override
                    public void onSuccess(int code, String note, List<APushAlias> list) {
                        Map<String, Object> result = new LivePushResponse(code, note).toMap();
                        // A null list becomes empty, so aliasArray is always present in a
                        // successful reply.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // Null strings are written as "", and the JSON is parsed back into a plain
                        // List of maps that the channel can encode.
                        String aliasArray = JSON.toJSONString(list, SerializerFeature.WriteNullStringAsEmpty);
                        result.put("aliasArray", JSON.parseObject(aliasArray, List.class));
                        getResult().success(result);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // The throwable is not forwarded; the caller sees only code -1 and a fixed
                        // note.
                        getResult().success(new LivePushResponse(-1, "获取别名失败").toMap());
                    }
                });
            }
        }
        return null;
    }
}
