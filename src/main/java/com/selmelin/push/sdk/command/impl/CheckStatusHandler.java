/*
 * Handles a checkStatus command by reporting the transport status. When an HTTP option is
 * configured, it reports through ConnectStatus. When the client is connected instead, it sends a
 * built status request as an event on subject/message.
 */
package com.selmelin.push.sdk.command.impl;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.receiver.ConnectStatus;
import com.selmelin.push.sdk.receiver.UndoRequestQueue;

/**
 * 感知传输通道状态
 * 使用订阅短信: subject/message 发送数据至服务端
 */
public class CheckStatusHandler implements CommandHandler {
    @Override
    public String handle(int id, String method, JSONObject jsonObject) throws Exception {
        // The HTTP option takes precedence over the connection check. When there is no HTTP option
        // and no connection, nothing is sent, but the command name is still returned.
        if (APushClient.httpOption != null) {
            ConnectStatus.getInstance().reportStatus(false);
        } else if (APushClient.isConnected()) {
            JSONObject sendObject = UndoRequestQueue.buildRequest("status", ConnectStatus.getInstance().buildStatus());
            APushClient.connection.sendEvent("subject/message", sendObject);
        }

        return "checkStatus";
    }
}
