/*
 * Returns the reduce-badge callback name for any reply, whatever the code, note or content, and
 * changes no local state.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;

public class ConstantResultHandler implements CommandHandler {
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        return IApushEventCallback.ReduceBadge;
    }
}
