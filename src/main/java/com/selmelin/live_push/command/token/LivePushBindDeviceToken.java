/*
 * Replies to a bind-token command: when the base execute returns no exception, it sends a code-1
 * success map through the result, and it always returns null.
 */
package com.selmelin.live_push.command.token;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;

import java.util.Map;

public class LivePushBindDeviceToken extends AbstractLivePushMethod {
    @Override
    public Object execute() {
        Object exception = super.execute();
        if(exception == null){
            Map<String,Object> response = new LivePushResponse(1,"设置token成功").toMap();
            getResult().success(response);
        }
        return null;
    }
}
