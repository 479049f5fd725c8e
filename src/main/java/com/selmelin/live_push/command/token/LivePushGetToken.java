/*
 * Replies to a get-token command with a code-1 success map that carries both stored tokens, sent
 * only when the base execute reports no exception.
 */
package com.selmelin.live_push.command.token;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;

import java.util.Map;

public class LivePushGetToken extends AbstractLivePushMethod {
    @Override
    public Object execute() {
        Object exception = super.execute();
        if(exception == null){
            Map<String,Object> response = new LivePushResponse(1,"获取token成功").toMap();
            // The token getters return "" for a null or empty value, so neither key is put with a
            // null here.
            response.put("token",getPushToken().getToken());
            response.put("threeToken",getPushToken().getThreeToken());
            getResult().success(response);
        }
        return null;
    }
}
