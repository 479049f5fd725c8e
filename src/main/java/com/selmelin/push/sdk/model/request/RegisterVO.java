/*
 * Request payload for registration that adds a token channel string to the base fields, with an
 * empty constructor and a two-id constructor.
 */
package com.selmelin.push.sdk.model.request;

public class RegisterVO extends BaseVO {
    
    /**
     * 通道
     */
    private String tokenChannel;
    
    public RegisterVO() {
    
    }
    
    public String getTokenChannel() {
        return tokenChannel;
    }
    
    public void setTokenChannel(String tokenChannel) {
        this.tokenChannel = tokenChannel;
    }
    
    public RegisterVO(String appId, String mqttClientId) {
        super(appId, mqttClientId);
    }
}
