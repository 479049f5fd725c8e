/*
 * Callback for an asynchronous HTTP request, which ends in a response or an exception.
 */
package com.selmelin.push.sdk.util.http;

/**
 * 异步HTTP请求回调
 */
public interface HttpCallback {

    void onFailure(Exception e);

    void onResponse(HttpResponse response);
}
