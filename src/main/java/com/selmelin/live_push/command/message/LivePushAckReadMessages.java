/*
 * Handles the call that marks messages as read by id: the argument list of ids goes to
 * ApushApi.ackReadMessage as one array, and the reply is a code and note map.
 */
package com.selmelin.live_push.command.message;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.List;
import java.util.Map;

/**
 * 标记消息已读
 */
public class LivePushAckReadMessages extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        // A non-null result from the base class ends the command here, with nothing sent from this
        // method.
        Object result = super.execute();
        if(result == null) {
            // The arguments are a list of strings.
            List<String> ids = (List<String>) getArguments();
            // A null or empty list replies code -1 without calling the API.
            if(ids == null || ids.isEmpty()) {
                getResult().success(new LivePushResponse(-1, "ids无效").toMap());
            }else {
                ApushApi api = getApi();
                if(api != null) {
                    boolean read = api.ackReadMessage(ids.toArray(new String[0]));
                    // The boolean decides both fields, e.g. true replies code 1 and false replies
                    // code -1 with the failure note.
                    getResult().success(new LivePushResponse(read ? 1 : -1, read ? "标记已读成功" : "标记已读失败").toMap());
                }
            }
        }
        return null;
    }

}
