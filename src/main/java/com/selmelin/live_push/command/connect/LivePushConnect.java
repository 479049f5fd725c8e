/*
 * Starts the connection to the message center by handing the stored push and HTTP options to the
 * API. It answers the caller with code 1, then feeds a Connecting event into the plugin so its
 * receiver sees the state change.
 */
package com.selmelin.live_push.command.connect;

import com.selmelin.push.sdk.api.IApushEventCallback;
import android.content.Intent;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 连接消息中心
 */
public class LivePushConnect extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            ApushApi api = getApi();
            if(api != null) {
                api.setServerOption(getPushOptions().getPushOptions(), getPushOptions().getPushHttpOption());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("note","LivePush开始连接消息中心");
                resultMap.put("code",1);
                getResult().success(resultMap);

                // The Connecting intent carries code 1 and a note, and it is handed straight to
                // the plugin's onReceive after the reply is sent.
                Intent intent = new Intent();
                intent.setAction(IApushEventCallback.Connecting);
                intent.putExtra("code", 1);
                intent.putExtra("note","服务连接中");
                getPlugin().onReceive(intent);


            }
        }
        return null;
    }

}
