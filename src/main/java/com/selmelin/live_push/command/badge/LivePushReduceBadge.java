/*
 * Lowers the badge count by the number passed as the argument, then reports code 1.
 */
package com.selmelin.live_push.command.badge;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;

/**
 * 已读条数消息发送
 */
public class LivePushReduceBadge extends AbstractLivePushMethod {


    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            // The argument must be a Number and is cut by intValue, so 2.9 lowers the badge by 2.
            getApi().reduceBadge(((Number) getArguments()).intValue());
            getResult().success(new LivePushResponse(1,"已读条数消息发送成功").toMap());
        }
        return null;
    }

}
