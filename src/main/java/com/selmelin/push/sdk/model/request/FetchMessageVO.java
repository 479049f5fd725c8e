/*
 * Request payload for fetching messages, identified by a timeline value, a message id or a batch
 * number on top of the base fields.
 */
package com.selmelin.push.sdk.model.request;

public class FetchMessageVO extends BaseVO {
    
    /**
     * 批次号
     */
    private String batchNo;
    
    /**
     * 消息id
     */
    private String	messageId;
    
    /**
     * 时间戳
     */
    private long	timeLine;
    
    public FetchMessageVO() {
    
    }
    
    public String getBatchNo() {
        return batchNo;
    }
    
    public String getMessageId() {
        return messageId;
    }
    
    public long getTimeLine() {
        return timeLine;
    }
    
    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }
    
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    
    public void setTimeLine(long timeLine) {
        this.timeLine = timeLine;
    }
    
    /**
     * Use this overload for a time-based fetch; messageId and batchNo stay null.
     */
    public FetchMessageVO(String appId, String mqttClientId, long timeLine) {
        
        super(appId, mqttClientId);
        this.timeLine = timeLine;
    }
    
    /**
     * Use this overload for a fetch by message id. timeLine stays 0, since it is a primitive long.
     */
    public FetchMessageVO(String appId, String mqttClientId, String messageId) {
        
        super(appId, mqttClientId);
        this.messageId = messageId;
    }
}
