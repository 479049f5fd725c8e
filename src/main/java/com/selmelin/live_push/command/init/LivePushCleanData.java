/*
 * Clears the push SDK's stored data and reports code 1 with a fixed note.
 */
package com.selmelin.live_push.command.init;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.HashMap;

/**
 * 清除数据
 */
public class LivePushCleanData extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            // This uses the shared ApushApi instance directly rather than getApi, so no null check
            // on the command's API applies here.
            ApushApi.getInstance().cleanData();
            HashMap<String,Object> resultMap = new HashMap<String,Object>();
            resultMap.put("code", 1);
            resultMap.put("note", "执行成功");
            getResult().success(resultMap);
        }
        return null;
    }

}
