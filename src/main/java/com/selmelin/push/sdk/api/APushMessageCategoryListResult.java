/*
 * Serializable result of a message-category list request, holding a code, a note and the returned
 * categories.
 */
package com.selmelin.push.sdk.api;

import java.io.Serializable;
import java.util.List;

/**
 * 消息类别列表请求返回结果
 */
public class APushMessageCategoryListResult implements Serializable {
    //消息类别数据列表
    private List<APushMessageCategory> messageCategories;
    //返回码
    private int code = 1;

    //提示
    private String note = "";


    public int getCode() {
        return code;
    }

    public List<APushMessageCategory> getMessageCategories() {
        return messageCategories;
    }

    public String getNote() {
        return note;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessageCategories(List<APushMessageCategory> messageCategories) {
        this.messageCategories = messageCategories;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Leaves code at 1, note empty and the category list null.
     */
    public APushMessageCategoryListResult() {
    }

    /**
     * Overrides both defaults, but the list stays null until setMessageCategories is called.
     */
    public APushMessageCategoryListResult(int code, String note) {
        this.code = code;
        this.note = note;
    }
}
