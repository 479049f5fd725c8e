/*
 * Replies with the current notice status value under status, next to code 1.
 */
package com.selmelin.live_push.command.notice;

import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushResponse;
import com.selmelin.push.sdk.api.ApushApi;

import java.util.Map;

/**
 * 查询免打扰状态，回复状态值
 */
public class LivePushRejectNoticeStatus extends AbstractLivePushMethod {

    @Override
    public Object execute() {
        Object result = super.execute();
        if(result == null) {
            ApushApi api = getApi();
            if(api != null) {
                Map<String, Object> resultMap = new LivePushResponse(1, "查询成功").toMap();
                // getValue gives the plain value of the status object returned by
                // rejectNoticeStatus, so Dart receives it rather than the object.
                resultMap.put("status", api.rejectNoticeStatus().getValue());
                getResult().success(resultMap);
            }
        }
        return null;
    }

}
