/*
 * Handles the reply to an alias bind request. When the server succeeds and the reply is not
 * flagged as already bound, it stores the alias locally and then fetches message history for it.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.model.APushEvent;
import com.selmelin.push.sdk.receiver.EventManager;
import com.selmelin.push.sdk.receiver.MessageManager;

public class BindAliasHandler implements CommandHandler {
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        String aliasType = content.getString("aliasType");
        String alias = content.getString("alias");
        boolean isBind = content.getBooleanValue("isBind");
        if (code > 0) {
            // isBind true skips both the save and the history fetch; a missing isBind reads as
            // false, so the alias is saved.
            if (!isBind) {
                // Keyed by propKey, the alias type, which is the same field UnbindAliasHandler
                // deletes by.
                APushEvent eve = new APushEvent.Builder()
                        .eventType("alias")
                        .eventName("bindAlias")
                        .propKey(aliasType)
                        .propValue(alias)
                        .status("1")
                        .delByField("propKey")
                        .build();
                boolean suc = EventManager.getInstance().updateEvent(eve);
                // History is fetched only when the local save reports success.
                if (suc) {
                    MessageManager.getInstance().fetchHistory(aliasType, alias);
                }
                Logger.log("绑定别名成功|数据保存结果:" + suc);
            }
        } else {
            Logger.log("绑定别名失败:" + note);
        }
        return IApushEventCallback.Alias;
    }
}
