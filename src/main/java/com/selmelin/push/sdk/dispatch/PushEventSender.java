package com.selmelin.push.sdk.dispatch;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.client.TaskExecutor;
import com.selmelin.push.sdk.client.task.DispatchTask;
import com.selmelin.push.sdk.common.Logger;

/**
 * 推送事件发送器
 * 将事件参数封装为分发任务，交由任务执行器处理
 */
public class PushEventSender {

    /**
     * 发送Token（非第三方通道）
     *
     * @param channel 通道名称
     * @param token   Token值
     */
    public static void sendToken(String channel, String token) {
        // Shorthand for the non-third-party path; in ReceiveTokenHandler the flag chooses between
        // event 12 and event 13.
        sendTokenWithChannel(channel, token, false);
    }

    /**
     * 发送Token
     *
     * @param channel      通道名称
     * @param token        Token值
     * @param thirdChannel 是否第三方通道
     */
    public static void sendTokenWithChannel(String channel, String token, boolean thirdChannel) {
        try {
            JSONObject params = new JSONObject();
            params.put("channel", channel);
            params.put("token", token);
            params.put("thirdChannel", thirdChannel);

            // The task name must match a case in HandlerFactory.createHandler; a name with no
            // matching case gets no handler.
            TaskExecutor.getInstance().execute(new DispatchTask(params, "receiveToken"));
        } catch (Exception e) {
            // Failures are only logged, so callers never see an exception from these send methods.
            Logger.logException(e);
        }
    }

    /**
     * 发送离线消息推送事件
     *
     * @param title   通知标题
     * @param content 通知内容
     * @param extras  扩展信息
     */
    public static void sendOfflineMessage(String title, String content, JSONObject extras) {
        try {
            JSONObject messageContent = new JSONObject();
            messageContent.put("title", title);
            messageContent.put("content", content);
            messageContent.put("extras", extras);
            JSONObject message = new JSONObject();
            // Wrapped one level because PushMessageHandler reads everything under "content" and
            // returns early without it.
            message.put("content", messageContent);

            TaskExecutor.getInstance().execute(new DispatchTask(message, "offlineMessage"));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 发送异步操作回复
     *
     * @param params    回复参数
     * @param eventName 事件名称
     * @param note      说明
     */
    public static void sendReply(JSONObject params, String eventName, String note) {
        // Code 1 marks success; use sendReplyWithCode for any other code.
        sendReplyWithCode(params, eventName, 1, note);
    }

    /**
     * 发送带状态码的异步回复
     *
     * @param params    回复参数
     * @param eventName 事件名称
     * @param code      状态码
     * @param note      说明
     */
    public static void sendReplyWithCode(JSONObject params, String eventName,
                                         int code, String note) {
        try {
            // Writes into the caller's own params object, which then carries code, note and
            // eventName.
            params.put("code", code);
            params.put("note", note);
            params.put("eventName", eventName);
            JSONObject wrapper = new JSONObject();
            // ReplyHandler reads code, note and eventName from "content".
            wrapper.put("content", params);

            TaskExecutor.getInstance().execute(new DispatchTask(wrapper, "reply"));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 发送通道连接状态
     *
     * @param status 状态码
     * @param note   说明信息
     */
    public static void sendConnectStatus(int status, String note) {
        // An empty string rather than null, so currentUrl is always present in the event params.
        sendConnectStatusWithUrl(status, note, "");
    }

    /**
     * 发送带服务器地址的通道连接状态
     *
     * @param status     状态码
     * @param note       说明信息
     * @param currentUrl 当前服务器地址
     */
    public static void sendConnectStatusWithUrl(int status, String note, String currentUrl) {
        try {
            JSONObject params = new JSONObject();
            params.put("status", status);
            params.put("note", note);
            params.put("currentUrl", currentUrl);

            // Sent unwrapped, unlike reply and offlineMessage: MqttConnectStatusHandler reads
            // status, note and currentUrl from the top level.
            TaskExecutor.getInstance().execute(new DispatchTask(params, "mqttConnectStatus"));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
