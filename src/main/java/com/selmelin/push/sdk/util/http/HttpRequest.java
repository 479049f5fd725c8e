/*
 * Immutable-looking request built through Builder. The url, headers, params and body are collected
 * on the builder, and build copies them into the request.
 */
package com.selmelin.push.sdk.util.http;

import com.selmelin.push.sdk.http.body.Body;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST to url with headers, form parameters and a body.
 */
public class HttpRequest {
    private String url;
    private Map<String, String> headers;
    private Map<String, String> params;
    private Body body;

    /**
     * The maps are taken by reference, so changes made to the builder after build still show in
     * this request.
     */
    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.headers = builder.headers;
        this.params = builder.params;
        this.body = builder.body;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Body getBody() {
        return body;
    }

    public static class Builder {
        private String url;
        /**
         * LinkedHashMap keeps headers and params in the order they were added.
         */
        private Map<String, String> headers = new LinkedHashMap<>();
        private Map<String, String> params = new LinkedHashMap<>();
        private Body body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            // A repeated name replaces the earlier value, e.g. two calls with the same header
            // leave only the second value.
            headers.put(name, value);
            return this;
        }

        public Builder addParam(String name, String value) {
            params.put(name, value);
            return this;
        }

        public Builder body(Body body) {
            this.body = body;
            return this;
        }

        /**
         * Nothing is checked at build time, so a request without url or body is still built.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
