/*
 * Deletes messages by id: the argument list of ids goes to ApushApi.deleteMessage as one array,
 * and the reply carries the outcome as a code and note map.
 */
package com.selmelin.live_push.command.message;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.List;
import java.util.Map;

/**
 * 删除消息
 */
public class LivePushDeleteMessage extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        // A non-null result from the base class stops the command before the arguments are read.
        Object result = super.execute();
        if(result == null) {
            // The arguments are a list of strings.
            List<String> ids = (List<String>) getArguments();
            if(ids == null || ids.isEmpty()) {
                getResult().success(new LivePushResponse(-1, "ids无效").toMap());
            }else {
                ApushApi api = getApi();
                if(api != null) {
                    boolean deleted = api.deleteMessage(ids.toArray(new String[0]));
                    // The boolean picks both fields, e.g. false replies code -1 with the failure
                    // note, true replies code 1.
                    getResult().success(new LivePushResponse(deleted ? 1 : -1, deleted ? "删除消息成功" : "删除消息失败").toMap());
                }
            }
        }
        return null;
    }

}
