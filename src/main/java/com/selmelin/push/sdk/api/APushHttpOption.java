/*
 * Collects the settings for an HTTP client: host, port, whether to use TLS, a certificate-check
 * mode, and optional trust and client key store streams with a store password. Instances come from
 * the Builder, whose private constructor copies every field across, or from the host-and-port
 * constructor, which leaves TLS off and the mode at 0. domain() turns host, port and the TLS flag
 * into a base URL and fills in a missing port as it does so.
 */
package com.selmelin.push.sdk.api;

import java.io.InputStream;

/**
 * 创建客户端配置选项
 */
public class APushHttpOption {
    private boolean ssl;
    private String host;
    private Integer port;
    private String sslDomain;

    // 0不验证服务器证书，1单向验证，2双向验证
    public static final int SSL_SKIP = 0;
    public static final int SSL_SINGLE = 1;
    public static final int SSL_DOUBLE = 2;


    /**
     * Meant to hold SSL_SKIP, SSL_SINGLE or SSL_DOUBLE, but nothing here checks it, so any int
     * passes through.
     */
    private int sslMode;

    private InputStream trustStoreInputStream;
    private InputStream clientStoreInputStream;
    private String clientStorePwd;

    /**
     * Builds the URL as scheme, host and port; a null host is joined in as the text null.
     */
    public String domain() {
        String sslPrefix = "http://";
        if(ssl) {
            sslPrefix = "https://";
        }
        if(null == port) {
            if(ssl) {
                port = 443;
            } else {
                port = 80;
            }
        }
        return sslPrefix + host + ":" + port;
    }

    public InputStream getClientStoreInputStream() {
        return clientStoreInputStream;
    }

    public String getClientStorePwd() {
        return clientStorePwd;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getSslDomain() {
        return sslDomain;
    }

    public int getSslMode() {
        return sslMode;
    }

    public InputStream getTrustStoreInputStream() {
        return trustStoreInputStream;
    }

    public boolean isSsl() {
        return ssl;
    }

    private APushHttpOption(Builder builder) {
        this.ssl = builder.ssl;
        this.host = builder.host;
        this.port = builder.port;
        this.sslDomain = builder.sslDomain;
        this.sslMode = builder.sslMode;
        this.trustStoreInputStream = builder.trustStoreInputStream;
        this.clientStoreInputStream = builder.clientStoreInputStream;
        this.clientStorePwd = builder.clientStorePwd;
    }

    /**
     * Plain-HTTP shortcut: ssl stays false and sslMode stays 0 (SSL_SKIP), whereas the Builder
     * defaults the mode to SSL_SINGLE.
     */
    public APushHttpOption(String host, Integer port) {
        this.host = host;
        this.port= port;
    }

    public static class Builder {
        private boolean ssl = false;
        private String host;
        private Integer port;
        private String sslDomain;

        /**
         * One-way checking applies when the caller never picks a mode.
         */
        private int sslMode = SSL_SINGLE;
        private InputStream trustStoreInputStream;
        private InputStream clientStoreInputStream;
        private String clientStorePwd;

        public APushHttpOption build() {
            return new APushHttpOption(this);
        }

        public Builder clientStore(InputStream clientStoreInputStream) {
            this.clientStoreInputStream = clientStoreInputStream;
            return this;
        }

        public Builder clientStorePwd(String clientStorePwd) {
            this.clientStorePwd = clientStorePwd;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder port(Integer port) {
            this.port = port;
            return this;
        }

        public Builder ssl(boolean ssl) {
            this.ssl = ssl;
            return this;
        }

        public Builder sslDomain(String sslDomain) {
            this.sslDomain = sslDomain;
            return this;
        }

        /**
         * The Integer is unboxed into the int field, so passing null throws a
         * NullPointerException.
         */
        public Builder sslMode(Integer sslMode) {
            this.sslMode = sslMode;
            return this;
        }

        public Builder trustStore(InputStream trustStoreInputStream) {
            this.trustStoreInputStream = trustStoreInputStream;
            return this;
        }
    }
}
