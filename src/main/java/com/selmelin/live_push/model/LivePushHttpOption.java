/*
 * Mutable bean holding the HTTP settings; values are stored as given, with no checks.
 */
package com.selmelin.live_push.model;

/**
 * The HTTP API settings from the Dart init arguments. mode -1 skips the server check, 1 checks it
 * against the trust store at cerPath, 2 also presents the client store at p12Path.
 */
public class LivePushHttpOption {
    private String host;
    /**
     * Integer rather than int, so an absent port stays null instead of becoming 0.
     */
    private Integer port;
    private String ignoreDomain;
    /**
     * Defaults to false when never set.
     */
    private boolean TLS;
    /**
     * An unset mode stays 0, which is none of the values the class comment lists.
     */
    private int mode;
    private String p12Path;
    /**
     * Kept as plain text alongside p12Path, the client store it belongs to.
     */
    private String p12Password;
    private String cerPath;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getIgnoreDomain() {
        return ignoreDomain;
    }

    public void setIgnoreDomain(String ignoreDomain) {
        this.ignoreDomain = ignoreDomain;
    }

    public boolean isTLS() {
        return TLS;
    }

    public void setTLS(boolean TLS) {
        this.TLS = TLS;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getP12Path() {
        return p12Path;
    }

    public void setP12Path(String p12Path) {
        this.p12Path = p12Path;
    }

    public String getP12Password() {
        return p12Password;
    }

    public void setP12Password(String p12Password) {
        this.p12Password = p12Password;
    }

    public String getCerPath() {
        return cerPath;
    }

    public void setCerPath(String cerPath) {
        this.cerPath = cerPath;
    }
}
