package com.selmelin.live_push.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The code and note every channel reply carries. toMap returns a new mutable map each time, so
 * commands can add their data to it.
 */
public class LivePushResponse {
    private int code;
    private String note;

    public LivePushResponse(int code, String note) {
        this.code = code;
        this.note = note;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("note", note);
        return map;
    }
}
