/*
 * Mutable record of one message's log data: id, type, recipient user id, time, extended content,
 * and integer flags for ack, ack read, broadcast and read detail. Every field has a getter and a
 * setter, and the class has only the implicit no-argument constructor. Unset numbers therefore
 * read as 0 and unset strings as null.
 */
package com.selmelin.push.sdk.model;

public class MessageLogger {
    
    private int		ack;
    
    private int		ackRead;
    
    private int		broadcastFlag;
    
    private String extContent;
    
    private String messageId;
    
    /**
     * A primitive long, so a missing time reads as 0 rather than null. The unit is not fixed by
     * this class.
     */
    private long	messageTime;
    
    private String	messageType;
    
    /**
     * pkid is an int here, while APushEvent uses a long for its pkid.
     */
    private int		pkid;
    
    private int readDetail;
    
    private String userid;
    
    public int getAck() {
        return ack;
    }
    
    public int getAckRead() {
        return ackRead;
    }
    
    public int getBroadcastFlag() {
        return broadcastFlag;
    }
    
    public String getExtContent() {
        return extContent;
    }
    
    public String getMessageId() {
        return messageId;
    }
    
    public long getMessageTime() {
        return messageTime;
    }
    
    public String getMessageType() {
        return messageType;
    }
    
    public int getPkid() {
        return pkid;
    }
    
    public int getReadDetail() {
        return readDetail;
    }
    
    public String getUserid() {
        return userid;
    }
    
    public void setAck(int ack) {
        this.ack = ack;
    }
    
    public void setAckRead(int ackRead) {
        this.ackRead = ackRead;
    }
    
    public void setBroadcastFlag(int broadcastFlag) {
        this.broadcastFlag = broadcastFlag;
    }
    
    public void setExtContent(String extContent) {
        this.extContent = extContent;
    }
    
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    
    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
    
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
    
    public void setPkid(int pkid) {
        this.pkid = pkid;
    }
    
    public void setReadDetail(int readDetail) {
        this.readDetail = readDetail;
    }
    
    public void setUserid(String userid) {
        this.userid = userid;
    }
}
