/*
 * Sets up the shared push flow for standard pushes: MQTT channel, acknowledged, not realtime, so
 * it is dispatched as ReceiveMessage.
 */
package com.selmelin.push.sdk.dispatch.handlers;

/**
 * 推送消息处理器
 * 需要ACK确认，使用事件类型：4
 */
public class PushHandler extends PushMessageHandler {

    @Override
    public String getChannel() {
        return "MQTT";
    }

    @Override
    public boolean isRealtime() {
        return false;
    }

    @Override
    public boolean isAckRequired() {
        return true;
    }
}
