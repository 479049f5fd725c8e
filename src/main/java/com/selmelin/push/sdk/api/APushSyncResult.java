/*
 * Generic holder for the answer to a synchronous request: a code, a note and a typed list of
 * records.
 */
package com.selmelin.push.sdk.api;

import java.util.List;

/**
 * 同步请求返回结果
 */
public class APushSyncResult<T> {
    //列表数据
    private List<T> records;
    //返回码
    private int code;

    //提示
    private String note;


    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    public List<T> getRecords() {
        return records;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }

    /**
     * Leaves code at 0 and both note and records null.
     */
    public APushSyncResult() {
    }

    /**
     * @param code 请求码
     * @param note 提示
     */
    public APushSyncResult(int code, String note) {
        // The records list stays null until setRecords is called.
        this.code = code;
        this.note = note;
    }
}
