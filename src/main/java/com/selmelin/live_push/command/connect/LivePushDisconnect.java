/*
 * Closes the message-center connection through the API and replies with code 1 and a fixed note.
 */
package com.selmelin.live_push.command.connect;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 断开连接
 */
public class LivePushDisconnect extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            ApushApi api = getApi();
            if(api != null) {
                // Only the connection is closed here; unlike the destroy command, this one does
                // not reset the API reference.
                api.mqttCloseConnect();
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("note","LivePush断开消息中心");
                resultMap.put("code",1);
                getResult().success(resultMap);
            }
        }
        return null;
    }

}
