/*
 * Reports that the detail of one message was read, passing its id to ApushApi.readDetail and
 * replying code 1.
 */
package com.selmelin.live_push.command.message;

import android.text.TextUtils;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.ApushApi;

/**
 * 上报消息已读详情
 */
public class LivePushReadDetail extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            Object messageId = getArguments();
            // The id is taken through toString, so a number is accepted as well as text; null or
            // empty text replies code -1.
            if(messageId == null || TextUtils.isEmpty(messageId.toString())) {
                getResult().success(new LivePushResponse(-1, "messageId无效").toMap());
            }else {
                ApushApi api = getApi();
                if(api != null) {
                    api.readDetail(messageId.toString());
                    // Code 1 is sent once readDetail returns; the note speaks of the report being
                    // sent.
                    getResult().success(new LivePushResponse(1, "阅读详情上报发送成功").toMap());
                }
            }
        }
        return null;
    }

}
