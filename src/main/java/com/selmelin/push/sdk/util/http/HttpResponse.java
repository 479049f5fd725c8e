package com.selmelin.push.sdk.util.http;

/**
 * An HTTP status code and the response text.
 */
public class HttpResponse {
    private int statusCode;
    private String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * Stands for a request that was not made: status 0 and an empty body.
     */
    public static HttpResponse empty() {
        return new HttpResponse(0, "");
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
