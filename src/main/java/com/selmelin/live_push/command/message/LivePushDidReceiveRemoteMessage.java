/*
 * Passes the intent that launched the current activity to IntentHandler.handleIntent, which
 * reports a notification found in its extras, then replies success.
 */
package com.selmelin.live_push.command.message;

import android.app.Activity;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.util.IntentHandler;

/**
 * 打开应用的通知消息交给 SDK，经 ApexPushReceiveRemoteMessage 发送到 Dart
 */
public class LivePushDidReceiveRemoteMessage extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            // Only an Activity has a launch intent; with any other context nothing is handled, yet
            // the reply is still code 1.
            if(getContext() instanceof Activity) {
                IntentHandler.handleIntent(getContext(), ((Activity) getContext()).getIntent(), null);
            }
            getResult().success(new LivePushResponse(1, "执行成功").toMap());
        }
        return null;
    }

}
