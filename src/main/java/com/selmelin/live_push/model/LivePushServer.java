/*
 * Holds the server connection settings as plain mutable fields: host list, app id, session,
 * client-id mode, TLS and certificate material, auth credentials and HTTP options. No setter
 * validates or converts its input. Unset booleans read false, unset ints read 0, and unset
 * references read null.
 */
package com.selmelin.live_push.model;

import java.util.List;

public class LivePushServer {
    private boolean autoCloseConnection;
    /**
     * The candidate hosts are kept as the caller's list object, so its order and contents are
     * whatever the caller supplied.
     */
    private List<LivePushDomain> host;
    private String appId;

    private boolean cleanSession;
    private String ext;
    /**
     * An integer mode with no range check, read back unchanged.
     */
    private int clientIdMode;
    private boolean tls;
    /**
     * Stored as a raw int like clientIdMode and defaults to 0 until set.
     */
    private int certificateMode;
    /**
     * The p12 path and password and the DER path are kept as plain strings. Nothing here checks
     * that the files exist or that the password matches.
     */
    private String p12Path;
    private String p12Password;
    private String derPath;
    private String authUserName;
    private String authPassword;
    /**
     * Stays null until setHttpOption is called, so readers must handle a missing HTTP section.
     */
    private LivePushHttpOption httpOption;

    public boolean isAutoCloseConnection() {
        return autoCloseConnection;
    }

    public void setAutoCloseConnection(boolean autoCloseConnection) {
        this.autoCloseConnection = autoCloseConnection;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<LivePushDomain> getHost() {
        return host;
    }

    /**
     * Keeps the reference with no copy and accepts null.
     */
    public void setHost(List<LivePushDomain> host) {
        this.host = host;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getClientIdMode() {
        return clientIdMode;
    }

    public void setClientIdMode(int clientIdMode) {
        this.clientIdMode = clientIdMode;
    }

    public boolean isTls() {
        return tls;
    }

    public void setTls(boolean tls) {
        this.tls = tls;
    }

    public int getCertificateMode() {
        return certificateMode;
    }

    public void setCertificateMode(int certificateMode) {
        this.certificateMode = certificateMode;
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

    public String getDerPath() {
        return derPath;
    }

    public void setDerPath(String derPath) {
        this.derPath = derPath;
    }

    public String getAuthUserName() {
        return authUserName;
    }

    public void setAuthUserName(String authUserName) {
        this.authUserName = authUserName;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public LivePushHttpOption getHttpOption() {
        return httpOption;
    }

    public void setHttpOption(LivePushHttpOption httpOption) {
        this.httpOption = httpOption;
    }
}
