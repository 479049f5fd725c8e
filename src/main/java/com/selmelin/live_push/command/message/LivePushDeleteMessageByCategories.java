/*
 * Deletes all messages in the given categories and replies with the number deleted, as returned by
 * ApushApi.deleteMessageByCategorys.
 */
package com.selmelin.live_push.command.message;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.List;
import java.util.Map;

/**
 * 按分类删除消息，回复删除的条数
 */
public class LivePushDeleteMessageByCategories extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            // The arguments are a list of strings.
            List<String> categories = (List<String>) getArguments();
            // An absent or empty category list replies code -1 without a delete.
            if(categories == null || categories.isEmpty()) {
                getResult().success(new LivePushResponse(-1, "categories无效").toMap());
            }else {
                ApushApi api = getApi();
                if(api != null) {
                    // Code is 1 whenever the API is reached, even when count comes back as 0.
                    Map<String, Object> resultMap = new LivePushResponse(1, "删除消息成功").toMap();
                    // The count goes into the map toMap just built, which is a new mutable map.
                    resultMap.put("count", api.deleteMessageByCategorys(categories.toArray(new String[0])));
                    getResult().success(resultMap);
                }
            }
        }
        return null;
    }

}
