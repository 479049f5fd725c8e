/*
 * Request payload carrying a read count and a badge reduction on top of the base fields. Both ints
 * default to 0 when not set.
 */
package com.selmelin.push.sdk.model.request;

public class BadgeVO extends BaseVO {
    
    /**
     * 已读数
     */
    private int readNum;
    
    /**
     * 减少数
     */
    private int reduceBadge;
    
    /**
     * Leaves appId and client id null; set them through the base setters.
     */
    public BadgeVO() {
    
    }

    public int getReadNum() {
        return readNum;
    }

    public int getReduceBadge() {
        return reduceBadge;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public void setReduceBadge(int reduceBadge) {
        this.reduceBadge = reduceBadge;
    }

    public BadgeVO(String appId, String mqttClientId) {
        super(appId, mqttClientId);
    }
}
