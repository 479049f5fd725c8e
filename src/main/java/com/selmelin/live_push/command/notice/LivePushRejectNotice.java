/*
 * Sets whether notices are received: the status argument is turned into an APushRejectNoticeStatus
 * and passed to ApushApi.rejectNotice, then code 1 is replied.
 */
package com.selmelin.live_push.command.notice;

import android.text.TextUtils;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.APushRejectNoticeStatus;
import com.selmelin.push.sdk.api.ApushApi;

/**
 * 设置免打扰：参数为状态值，"1" 正常接收，"0" 免打扰
 */
public class LivePushRejectNotice extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            Object status = getArguments();
            // toString lets both the number 1 and the text "1" through; null or empty text replies
            // code -1.
            if(status == null || TextUtils.isEmpty(status.toString())) {
                getResult().success(new LivePushResponse(-1, "status无效").toMap());
            }else {
                ApushApi api = getApi();
                if(api != null) {
                    // The mapping from text to status is left to
                    // APushRejectNoticeStatus.getStatusByValue.
                    api.rejectNotice(APushRejectNoticeStatus.getStatusByValue(status.toString()));
                    getResult().success(new LivePushResponse(1, "消息接收状态设置发送成功").toMap());
                }
            }
        }
        return null;
    }

}
