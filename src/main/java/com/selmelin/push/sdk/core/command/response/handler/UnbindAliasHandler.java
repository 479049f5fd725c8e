/*
 * Handles the reply to an alias unbind by deleting the locally stored alias event for that alias
 * type, and returns the delete-alias callback name.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.model.APushEvent;
import com.selmelin.push.sdk.receiver.EventManager;

public class UnbindAliasHandler implements CommandHandler {
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        // Read before the code check, so null content throws even on a failed reply.
        String aliasType = content.getString("aliasType");
        if (code > 0) {
            // Only the alias type is set and delByField names propKey, mirroring how
            // BindAliasHandler stores it; no alias value is needed.
            APushEvent eve = new APushEvent.Builder()
                    .eventType("alias")
                    .eventName("bindAlias")
                    .propKey(aliasType)
                    .delByField("propKey")
                    .build();
            boolean suc = EventManager.getInstance().deleteEvent(eve);
            Logger.log("解绑别名成功|本地数据删除结果:" + suc);
        } else {
            // Failure leaves local data untouched.
            Logger.log("解绑别名失败:" + note);
        }
        return IApushEventCallback.DeleteAlias;
    }
}
