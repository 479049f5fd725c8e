/*
 * Turns the SDK's debug logging on or off from a Boolean argument and replies code 1.
 */
package com.selmelin.live_push.command.init;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.HashMap;

/**
 * 是否输入debug日志
 */
public class LivePushSetDebug extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        // A non-Boolean argument throws ClassCastException here, before any reply is sent.
        ApushApi.setDebug((Boolean) getArguments());
        HashMap<String,Object> resultMap = new HashMap<String,Object>();
        resultMap.put("code", 1);
        resultMap.put("note", "执行成功");
        getResult().success(resultMap);

        return null;
    }

}
