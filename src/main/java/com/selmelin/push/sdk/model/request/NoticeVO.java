/*
 * Request payload that adds one allowed string to the base fields.
 */
package com.selmelin.push.sdk.model.request;

public class NoticeVO extends BaseVO {
    
    private String allowed;
    
    public NoticeVO() {
    }
    
    public NoticeVO(String appId, String mqttClientId) {
        super(appId, mqttClientId);
    }
    
    /**
     * Sets only allowed; appId and mqttClientId stay null unless set later through the base
     * setters.
     */
    public NoticeVO(String allowed){
        this.allowed = allowed;
    }
    
    public String getAllowed() {
        return allowed;
    }
    
    public void setAllowed(String allowed) {
        this.allowed = allowed;
    }

    
}
