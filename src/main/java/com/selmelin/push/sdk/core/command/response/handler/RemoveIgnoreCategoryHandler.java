/*
 * Handles the reply to removing an ignored category by deleting the matching ignore event stored
 * locally, then returns the remove callback name.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.model.APushEvent;
import com.selmelin.push.sdk.receiver.EventManager;

public class RemoveIgnoreCategoryHandler implements CommandHandler {
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        // Read before the code check, so null content throws even on a failed reply.
        String cate = content.getString("category");
        // On failure no local data changes, so any stored ignore event for the category remains.
        if (code > 0) {
            APushEvent eve = new APushEvent.Builder()
                    .eventType("ignore")
                    .eventName("addIgnoreCategory")
                    .propValue(cate)
                    .delByField("propValue")
                    .build();
            // Built without a status and passed to deleteEvent. It is keyed on propValue, the field
            // the add handler stores the category in.
            boolean suc = EventManager.getInstance().deleteEvent(eve);
            Logger.log("移除忽略类别成功|清理数据结果：" + suc);
        } else {
            Logger.log("移除忽略类别失败：" + note);
        }
        return IApushEventCallback.IgnoreCategoryRemove;
    }
}
