/*
 * Marks all messages in the given categories as read and replies with the number marked, as
 * reported by ApushApi.ackReadMessageByCategorys.
 */
package com.selmelin.live_push.command.message;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.List;
import java.util.Map;

/**
 * 按分类标记消息已读，回复标记的条数
 */
public class LivePushAckReadMessagesByCategory extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            // The arguments are a list of strings.
            List<String> categories = (List<String>) getArguments();
            // A null or empty category list replies code -1 and the API is not called.
            if(categories == null || categories.isEmpty()) {
                getResult().success(new LivePushResponse(-1, "categories无效").toMap());
            }else {
                ApushApi api = getApi();
                if(api != null) {
                    // On this path code is always 1, so a count of 0 still arrives as success.
                    Map<String, Object> resultMap = new LivePushResponse(1, "标记已读成功").toMap();
                    // count is added to the new mutable map that toMap returns.
                    resultMap.put("count", api.ackReadMessageByCategorys(categories.toArray(new String[0])));
                    getResult().success(resultMap);
                }
            }
        }
        return null;
    }

}
