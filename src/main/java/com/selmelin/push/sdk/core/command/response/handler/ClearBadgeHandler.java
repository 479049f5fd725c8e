/*
 * Answers a clear-badge reply by returning the clear-badge callback name, ignoring the code, note
 * and content entirely.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;

public class ClearBadgeHandler implements CommandHandler {
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        return IApushEventCallback.ClearBadge;
    }
}
