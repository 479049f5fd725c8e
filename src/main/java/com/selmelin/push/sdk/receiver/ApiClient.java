/*
 * Posts a signed JSON event to the configured domain plus "/livepush/app/api/common", either
 * blocking or with a callback. Both methods wrap the event name and content in a body map and add
 * cid, ts and sign headers. When httpOption is null, no request is made.
 */
package com.selmelin.push.sdk.receiver;

import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.device.HashUtils;
import com.selmelin.push.sdk.util.http.HttpCallback;
import com.selmelin.push.sdk.util.http.HttpRequest;
import com.selmelin.push.sdk.util.http.HttpResponse;
import com.selmelin.push.sdk.http.body.JsonBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ApiClient instance;

    private ApiClient() {

    }

    /**
     * 单例模式
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }

        return instance;
    }

    /**
     * 发起http请求
     */
    public HttpResponse postEvent(String event, Object content) throws Exception {
        // Starts as an empty response, which is what the caller gets back when httpOption is null.
        HttpResponse response = HttpResponse.empty();

        if (APushClient.httpOption != null) {
            String url = APushClient.httpOption.domain() + "/livepush/app/api/common";

            // The same timestamp goes into the ts header and into the signature, so both carry one
            // value.
            long ts = System.currentTimeMillis();
            String clientId = APushClient.clientId;
            // The sign header is the hash of client ID, timestamp and this fixed string,
            // concatenated in that order. postEventAsync hashes the same three values in the same
            // order.
            String secret = "SIGN_SECRET_PLACEHOLDER";
            //签名
            String sign = HashUtils.hash(clientId + ts + secret);

            Map<String, Object> formData = new HashMap<>();
            formData.put("event", event);
            formData.put("content", content);

            JsonBody body = new JsonBody.Builder()
                    .value(formData)
                    .build();

            HttpRequest request = new HttpRequest.Builder()
                    .url(url)
                    .header("Content-Type", "application/json;charset=utf-8")
                    .header("cid", APushClient.clientId)
                    .header("ts", "" + ts)
                    .header("sign", sign)
                    .body(body)
                    .build();

            // Blocks on the shared HTTP client; any exception it throws propagates to the caller.
            response = APushClient.httpClient.send(request);
        }

        return response;
    }

    /**
     * 异步发送http请求
     */
    public void postEventAsync(String event, Object content, HttpCallback callback) throws IOException {
        if (APushClient.httpOption != null) {
            String url = APushClient.httpOption.domain() + "/livepush/app/api/common";

            long ts = System.currentTimeMillis();
            String clientId = APushClient.clientId;
            String secret = "SIGN_SECRET_PLACEHOLDER";
            //签名
            String sign = HashUtils.hash(clientId + ts + secret);

            Map<String, Object> formData = new HashMap<>();
            formData.put("event", event);
            formData.put("content", content);

            JsonBody body = new JsonBody.Builder()
                    .value(formData)
                    .build();

            HttpRequest request = new HttpRequest.Builder()
                    .url(url)
                    .header("Content-Type", "application/json;charset=utf-8")
                    .header("cid", APushClient.clientId)
                    .header("ts", "" + ts)
                    .header("sign", sign)
                    .body(body)
                    .build();

            APushClient.httpClient.sendAsync(request, callback);
        } else {
            // Without httpOption, the callback still fires on the calling thread with an empty
            // response, so a caller waiting on a latch is released.
            callback.onResponse(HttpResponse.empty());
        }
    }
}
