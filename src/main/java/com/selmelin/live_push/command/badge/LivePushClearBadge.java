/*
 * Clears the badge count through the API and reports code 1 with a confirmation note.
 */
package com.selmelin.live_push.command.badge;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;

/**
 * 清空角标计数
 */
public class LivePushClearBadge extends AbstractLivePushMethod {


    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            getApi().clearBadge();
            getResult().success(new LivePushResponse(1,"清空角标计数已发送到服务器").toMap());
        }
        // Returns null whether or not the command ran; the caller gets its answer through
        // getResult instead.
        return null;
    }

}
