/*
 * Initializes the push SDK from a server description. The argument is converted through JSON into
 * a LivePushServer, whose values fill both the push options and an HTTP option builder. It then
 * initializes the shared API with the application and the activity, replies code 1, and returns
 * the built options. With no argument it replies with error "-1" and returns null.
 */
package com.selmelin.live_push.command.init;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.selmelin.live_push.adapter.LivePushInitAdapter;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushOptions;
import com.selmelin.live_push.model.LivePushServer;
import com.selmelin.push.sdk.api.APushHttpOption;
import com.selmelin.push.sdk.api.APushOptions;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.HashMap;

/**
 * 初始化SDK
 */
public class LivePushInit extends AbstractLivePushMethod {


    @Override
    public Object execute() {
        LivePushOptions options = null;
        if(getArguments() != null) {
            LivePushServer server = JSON.parseObject(JSON.toJSONString(getArguments()), LivePushServer.class);
            APushOptions pushOptions = new APushOptions();
            APushHttpOption.Builder builder = new APushHttpOption.Builder();
            convert(server, pushOptions);
            convert(server, builder);

            options = new LivePushOptions(pushOptions, builder.build());

            // The context must be an Activity, because both its application and the activity
            // itself go to the SDK. The application step runs first.
            ApushApi.getInstance().initOnApplication(((Activity) getContext()).getApplication(), server.getAppId());
            ApushApi.getInstance().initOnFirstActivity(((Activity) getContext()));

            HashMap<String,Object> resultMap = new HashMap<String,Object>();
            resultMap.put("code", 1);
            resultMap.put("note", "初始化成功");
            getResult().success(resultMap);
        }else {
            getResult().error("-1", "初始化参数无效", null);
        }
        return options;
    }


    /**
     * Delegates to a new LivePushInitAdapter typed for the target, which fills it from the server
     * and the context.
     */
    private <T> void convert(LivePushServer server, T target) {
        new LivePushInitAdapter<T>().convert(getContext(), server, target);
    }

}
