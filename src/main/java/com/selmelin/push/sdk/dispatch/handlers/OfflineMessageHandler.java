/*
 * Sets up the shared push flow for offline messages: empty channel, no acknowledgement, and
 * dispatched as ReceiveRemoteMessage.
 */
package com.selmelin.push.sdk.dispatch.handlers;

/**
 * 离线消息处理器
 * 不发送ACK确认，使用事件类型：5
 */
public class OfflineMessageHandler extends PushMessageHandler {

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public boolean isRealtime() {
        return false;
    }

    @Override
    public boolean isAckRequired() {
        return false;
    }
}
