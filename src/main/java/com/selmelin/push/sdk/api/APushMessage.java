/*
 * Serializable record of one system message: a numeric store id, a sequence id, the message id,
 * title, content, extra data, two read-state ints and the push time as a long. There is only the
 * implicit no-argument constructor, so every value is filled through setters and read through
 * getters, none of which validate or convert anything.
 */
package com.selmelin.push.sdk.api;

import java.io.Serializable;

/**
 * 系统消息
 */
public class APushMessage implements Serializable {
    //消息在数据库中的标识符
    private int id;
    /**
     * Kept as a String alongside the int id; the class never relates the two.
     */
    private String seqId;
    //消息的ID
    private String messageId;
    //消息标题
    private String title;
    //消息内容
    private String content;
    //扩展信息
    private String extras;
    //消息在分类中是否被阅读
    private int readStatus;
    //消息的详细阅读状态
    private int readDetail;
    //消息推送时间
    private long pushTime;

    public String getContent() {
        return content;
    }

    public String getExtras() {
        return extras;
    }

    public int getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getPushTime() {
        return pushTime;
    }

    public int getReadDetail() {
        return readDetail;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public String getSeqId() {
        return seqId;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Stored as a raw long; nothing here fixes its unit or checks its range.
     */
    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public void setReadDetail(int readDetail) {
        this.readDetail = readDetail;
    }

    /**
     * readStatus and readDetail are independent ints; setting one never changes the other.
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
