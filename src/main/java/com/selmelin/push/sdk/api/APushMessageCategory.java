/*
 * Mutable bean summing up one message category. Its counts and latest message are read back to
 * Dart by the category list command, which serializes the bean to JSON.
 */
package com.selmelin.push.sdk.api;

/**
 * 消息分类概要：总数、未读数与最新一条消息，由 MessageDao 填充
 */
public class APushMessageCategory {
    private String category;
    /**
     * Both counts default to 0 when unset.
     */
    private int totalCount;
    private int unreadCount;
    /**
     * Null until set, e.g. for a category with no latest message.
     */
    private APushMessage latestMessage;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public APushMessage getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(APushMessage latestMessage) {
        this.latestMessage = latestMessage;
    }
}
