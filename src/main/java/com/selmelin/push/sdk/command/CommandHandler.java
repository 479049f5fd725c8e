/*
 * Single-method contract that every command handler implements; handle may throw.
 */
package com.selmelin.push.sdk.command;

import com.alibaba.fastjson.JSONObject;

public interface CommandHandler {
    public String handle(int id, String method, JSONObject jsonObject) throws Exception;
}
