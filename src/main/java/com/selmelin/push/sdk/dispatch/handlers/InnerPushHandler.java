/*
 * Sets up the shared push flow for in-app realtime messages: MQTT channel, acknowledged, and
 * dispatched as ReceiveReissueMessage.
 */
package com.selmelin.push.sdk.dispatch.handlers;

/**
 * APP内推处理器
 * 实时消息，需要ACK确认，使用事件类型：20
 */
public class InnerPushHandler extends PushMessageHandler {

    @Override
    public String getChannel() {
        return "MQTT";
    }

    @Override
    public boolean isRealtime() {
        return true;
    }

    @Override
    public boolean isAckRequired() {
        return true;
    }
}
