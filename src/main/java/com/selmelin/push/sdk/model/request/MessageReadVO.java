/*
 * Request payload that adds a single message id to the base fields. The ids are required at
 * construction, since there is no empty constructor.
 */
package com.selmelin.push.sdk.model.request;

public class MessageReadVO extends BaseVO {
    
    /**
     * 消息id
     */
    private String messageId;
    
    public MessageReadVO(String appId, String mqttClientId) {
        
        super(appId, mqttClientId);
    }
    
    public String getMessageId() {
        return messageId;
    }
    
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
