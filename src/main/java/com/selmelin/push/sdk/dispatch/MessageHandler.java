package com.selmelin.push.sdk.dispatch;

import com.alibaba.fastjson.JSONObject;

/**
 * 消息处理接口
 * 每个handler实现一种消息/命令的处理逻辑
 */
public interface MessageHandler {
    /**
     * 处理JSON消息
     *
     * @param message 消息JSON
     * @throws Exception 处理异常
     */
    void handle(JSONObject message) throws Exception;
}
