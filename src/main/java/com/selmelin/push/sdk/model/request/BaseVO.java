/*
 * Common request fields shared by the request classes that extend it: app and client ids, device
 * brand, model and system version, platform, request id, SDK version, timestamp and two tokens.
 * Subclasses reach most fields directly because they are protected, but thirdToken and token are
 * private and only reachable through getters and setters. There are two constructors: an empty one
 * and one that sets appId and mqttClientId.
 */
package com.selmelin.push.sdk.model.request;

public class BaseVO {
    
    /**
     * appid
     */
    protected String	appId;
    
    /**
     * 手机品牌
     */
    protected String	brand;
    
    /**
     * 客户id
     */
    protected String mqttClientId;
    
    /**
     * 设备类型 android/ios
     */
    protected String	platform	= "android";
    
    /**
     * 请求id
     */
    protected String	requestId;
    
    /**
     * sdk版本
     */
    protected String sdkVersion = "1.9.1";
    
    /**
     * 手机型号
     */
    protected String sysModel;
    
    /**
     * 系统版本
     */
    protected String sysVersion;
    
    /**
     * 第三方平台token
     */
    private String	thirdToken;
    
    /**
     * 请求时间 时间戳
     */
    protected Long	timestamp;
    
    /**
     * 鉴权token
     */
    private String	token;
    
    /**
     * Keeps the defaults platform "android" and sdkVersion "1.9.1". Every other field starts null.
     */
    public BaseVO() {
    
    }
    
    public String getAppId() {
        return appId;
    }
    
    public String getBrand() {
        return brand;
    }
    
    public String getMqttClientId() {
        return mqttClientId;
    }
    
    public String getPlatform() {
        return platform;
    }
    
    public String getRequestId() {
        return requestId;
    }
    
    public String getSdkVersion() {
        return sdkVersion;
    }
    
    public String getSysModel() {
        return sysModel;
    }
    
    public String getSysVersion() {
        return sysVersion;
    }
    
    public String getThirdToken() {
        return thirdToken;
    }
    
    /**
     * timestamp is a boxed Long, so it stays null until set rather than 0.
     */
    public Long getTimestamp() {
        return timestamp;
    }
    
    public String getToken() {
        return token;
    }
    
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    public void setBrand(String brand) {
        this.brand = brand;
    }
    
    public void setMqttClientId(String mqttClientId) {
        this.mqttClientId = mqttClientId;
    }
    
    /**
     * Overrides the "android" default. Nothing restricts the value to android or ios.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
    
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    
    public void setSysModel(String sysModel) {
        this.sysModel = sysModel;
    }
    
    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }
    
    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }
    
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setToken(String token) {
        this.token = token;
    }
    
    /**
     * Sets only the two ids. platform and sdkVersion still take their field defaults, because
     * initializers run before this body.
     */
    public BaseVO(String appId, String mqttClientId) {
        this.appId = appId;
        this.mqttClientId = mqttClientId;
    }
}
