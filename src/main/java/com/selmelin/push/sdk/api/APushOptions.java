package com.selmelin.push.sdk.api;

import java.io.InputStream;

/**
 * push 连接选项
 */
public class APushOptions {
    /**
     * The values differ from the names: MULTI is "default" and SINGLE is "device". clientIdMode
     * starts as MULTI.
     */
    public static final String CLIENT_MODE_MULTI = "default";
    public static final String CLIENT_MODE_SINGLE = "device";

    // 服务器域名配置
    private String[] serverUrls;

    // 无认证
    public static final int NONE = 0;
    // 用户名密码
    public static final int USER_NAME_PASSWORD = 1;
    // 证书
    public static final int SSL_SINGLE = 2;
    // 双向证书
    public static final int SSL_DOUBLE = 3;

    /**
     * Takes 0 to 3. Here SSL_SINGLE is 2 and SSL_DOUBLE is 3, while in APushHttpOption they are 1
     * and 2, so the two classes' constants cannot be swapped.
     */
    private int authenticateType = NONE;

    private String userName;
    // 密码
    private String password;
    // 客户端Key
    private InputStream clientKeyInputStream;
    private String clientKeyKeyPwd;
    // ca证书
    private InputStream caKeyInputStream;

    // 是否自动关闭
    private Boolean autoCloseConnection = true;

    /**
     * Only the two CLIENT_MODE values are defined; the setter accepts any string.
     */
    private String clientIdMode = CLIENT_MODE_MULTI;

    /**
     * @return the authenticateType
     */
    public int getAuthenticateType() {
        return authenticateType;
    }

    /**
     * @return the autoCloseConnection
     */
    public Boolean getAutoCloseConnection() {
        // Boxed Boolean that starts as true; the setter accepts null, so callers may get null
        // back.
        return autoCloseConnection;
    }

    /**
     * @return the caKeyInputStream
     */
    public InputStream getCaKeyInputStream() {
        return caKeyInputStream;
    }

    public String getClientIdMode() {
        return clientIdMode;
    }

    /**
     * @return the clientKeyInputStream
     */
    public InputStream getClientKeyInputStream() {
        return clientKeyInputStream;
    }

    /**
     * @return the clientKeyKeyPwd
     */
    public String getClientKeyKeyPwd() {
        return clientKeyKeyPwd;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the serverUrls
     */
    public String[] getServerUrls() {
        // Stays null until setServerUrls is called.
        return serverUrls;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param authenticateType the authenticateType to set
     */
    public void setAuthenticateType(int authenticateType) {
        this.authenticateType = authenticateType;
    }

    /**
     * @param autoCloseConnection the autoCloseConnection to set
     */
    public void setAutoCloseConnection(Boolean autoCloseConnection) {
        this.autoCloseConnection = autoCloseConnection;
    }

    /**
     * @param caKeyInputStream the caKeyInputStream to set
     */
    public void setCaKeyInputStream(InputStream caKeyInputStream) {
        this.caKeyInputStream = caKeyInputStream;
    }

    public void setClientIdMode(String clientIdMode) {
        this.clientIdMode = clientIdMode;
    }

    /**
     * @param clientKeyInputStream the clientKeyInputStream to set
     */
    public void setClientKeyInputStream(InputStream clientKeyInputStream) {
        this.clientKeyInputStream = clientKeyInputStream;
    }

    /**
     * @param clientKeyKeyPwd the clientKeyKeyPwd to set
     */
    public void setClientKeyKeyPwd(String clientKeyKeyPwd) {
        this.clientKeyKeyPwd = clientKeyKeyPwd;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @param serverUrls the serverUrls to set
     */
    public void setServerUrls(String[] serverUrls) {
        this.serverUrls = serverUrls;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
