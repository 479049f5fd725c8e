/*
 * Pages through stored messages of the given categories. The argument map supplies categories,
 * offset and limit. ApushApi returns the page, which goes back as a list of plain maps under
 * messageArray.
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
 * 按分类分页查询消息：参数 {categories, offset, limit}
 */
public class LivePushFetchMessageList extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            // The arguments must be a map here; a null map is caught by the category check below.
            Map<String, Object> argument = (Map<String, Object>) getArguments();
            List<String> categories = argument == null ? null : (List<String>) argument.get("categories");
            // Missing or empty categories reply code -1 and no page is read.
            if(categories == null || categories.isEmpty()) {
                getResult().success(new LivePushResponse(-1, "categories无效").toMap());
            }else {
                ApushApi api = getApi();
                if(api != null) {
                    // Numbers from Dart may arrive as Integer or Long, so both values are read
                    // through Number, e.g. offset 20 and limit 10 ask for the third page of ten.
                    int offset = ((Number) argument.get("offset")).intValue();
                    int limit = ((Number) argument.get("limit")).intValue();
                    Map<String, Object> resultMap = new LivePushResponse(1, "查询成功").toMap();
                    // Serializing and parsing back turns the message objects into maps, with null
                    // String fields written as "".
                    resultMap.put("messageArray", JSON.parseObject(JSON.toJSONString(api.fetchMessageListByMessageCategoryArray(categories.toArray(new String[0]), offset, limit), SerializerFeature.WriteNullStringAsEmpty), List.class));
                    getResult().success(resultMap);
                }
            }
        }
        return null;
    }

}
