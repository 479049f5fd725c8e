/*
 * Handles the server's reply to adding an ignored message category: on success it stores the
 * category locally as an event. Whatever the outcome, it returns the callback name for
 * ignore-category adds.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.model.APushEvent;
import com.selmelin.push.sdk.receiver.EventManager;

public class AddIgnoreCategoryHandler implements CommandHandler {
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        // Read before the code check, so null content throws even on a failed reply.
        String cate = content.getString("category");
        if (code > 0) {
            // Saved with status 1 and keyed by propValue, the category;
            // RemoveIgnoreCategoryHandler deletes using the same type, name and key.
            APushEvent eve = new APushEvent.Builder()
                    .eventType("ignore")
                    .eventName("addIgnoreCategory")
                    .propValue(cate)
                    .status("1")
                    .delByField("propValue")
                    .build();
            boolean suc = EventManager.getInstance().updateEvent(eve);
            Logger.log("添加忽略类别成功|数据保存结果：" + suc);
        } else {
            Logger.log("添加忽略类别失败：" + note);
        }
        return IApushEventCallback.IgnoreCategoryAdd;
    }
}
