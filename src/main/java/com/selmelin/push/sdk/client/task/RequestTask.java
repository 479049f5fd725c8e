/*
 * Sends one request. For callers that wait on a reply, it blocks a pool thread until the reply
 * latch is released or a timeout passes. Without a callback the task only publishes, and the latch
 * it registered is removed again right away in finally.
 */
package com.selmelin.push.sdk.client.task;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.device.IdGenerator;
import com.selmelin.push.sdk.receiver.CallbackRegistry;
import com.selmelin.push.sdk.receiver.SettingManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Publishes the payload under topic and tags its content with a new requestId. A reply is
 * matched to it through CallbackRegistry.
 */
public class RequestTask implements Runnable {

    private String topic;
    private JSONObject payload;
    /**
     * Null when built with the two-argument constructor, which turns off both callback
     * registration and waiting.
     */
    private APushAyncCallback callback;

    public RequestTask(String topic, JSONObject payload){
        this.topic = topic;
        this.payload = payload;
    }

    public RequestTask(String topic, JSONObject payload, APushAyncCallback callback){
        this.topic = topic;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void run() {
        String requestId = IdGenerator.generate();
        try {
            String requestMethod = payload.getString("event");
            JSONObject originalContent = payload.getJSONObject("content");
            // The content object is changed in place and must exist; if it is missing, this line
            // throws and the task takes the onFailure path.
            originalContent.put("requestId", requestId);
            payload.put("content", originalContent);

            CountDownLatch latch = new CountDownLatch(1);
            // Latch and callback are registered before publish, so a reply that arrives at once
            // can already be matched to requestId.
            CallbackRegistry.putLatch(requestId, latch);
            if (callback != null) {
                CallbackRegistry.putCallback(requestId, callback);
            }
            APushClient.connection.publish(topic, payload);
            if (callback != null) {
                // Only the subject/message topic waits here; for other topics the callback stays
                // registered and the task ends right after publishing.
                switch (topic) {
                    case "subject/message": {
                        // 等待服务器回执，未配置超时时间时默认 15 秒
                        long asyncRequestExpiredTimeSeconds = SettingManager.getInstance().getSettingValue("sdk.request.async.expired.time.seconds");
                        // A setting of 0 means not configured: 0 gives a 15 second wait, while 30
                        // gives 30 seconds.
                        asyncRequestExpiredTimeSeconds = asyncRequestExpiredTimeSeconds == 0 ? 15L : asyncRequestExpiredTimeSeconds;
                        boolean replied = latch.await(asyncRequestExpiredTimeSeconds, TimeUnit.SECONDS);
                        if (!replied) {
                            if (callback != null) {
                                // On timeout the caller still gets onSuccess, with code -1 and an
                                // empty list, because the publish itself went through.
                                callback.onSuccess(-1, requestMethod + "请求成功，服务器回执超时", new ArrayList<>());
                                // 回执超时，移除该请求的回调
                                CallbackRegistry.removeCallback(requestId);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
                CallbackRegistry.removeCallback(requestId);
            }

            Logger.logException(e);
            RemoteLogger.logException(e);
        }finally {
            CallbackRegistry.removeLatch(requestId);
        }
    }
}
