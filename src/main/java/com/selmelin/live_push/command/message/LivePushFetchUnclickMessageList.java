/*
 * Pages through messages that were not clicked. The offset and pageSize come from the argument
 * map. The page from ApushApi goes back as a list of plain maps under messageArray.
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
 * 分页查询未点击的消息：参数 {offset, pageSize}
 */
public class LivePushFetchUnclickMessageList extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            Map<String, Object> argument = (Map<String, Object>) getArguments();
            // Both paging values must be present; if either key is absent or null, the reply is
            // code -1 and the API is not called.
            if(argument == null || argument.get("offset") == null || argument.get("pageSize") == null) {
                getResult().success(new LivePushResponse(-1, "分页参数无效").toMap());
            }else {
                ApushApi api = getApi();
                if(api != null) {
                    // Read through Number so Integer and Long both work, e.g. offset 0 and
                    // pageSize 20 ask for the first twenty.
                    int offset = ((Number) argument.get("offset")).intValue();
                    int pageSize = ((Number) argument.get("pageSize")).intValue();
                    Map<String, Object> resultMap = new LivePushResponse(1, "查询成功").toMap();
                    // The JSON round trip gives Dart maps, and WriteNullStringAsEmpty writes null
                    // String fields as "".
                    resultMap.put("messageArray", JSON.parseObject(JSON.toJSONString(api.fetchUnclickMessageList(offset, pageSize), SerializerFeature.WriteNullStringAsEmpty), List.class));
                    getResult().success(resultMap);
                }
            }
        }
        return null;
    }

}
