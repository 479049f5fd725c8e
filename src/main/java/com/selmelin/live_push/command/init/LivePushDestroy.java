/*
 * Closes the connection, destroys the API and clears the stored reference, then always replies
 * with code 1.
 */
package com.selmelin.live_push.command.init;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.HashMap;

/**
 * 释放资源
 */
public class LivePushDestroy extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        // The base execute is not called, so no base check gates the release.
        ApushApi api = getApi();
        if(api != null) {
            api.mqttCloseConnect();
            api.destory();
            setApi(null);
        }
        HashMap<String,Object> resultMap = new HashMap<String,Object>();
        resultMap.put("code", 1);
        resultMap.put("note", "释放成功");
        getResult().success(resultMap);

        return null;
    }

}
