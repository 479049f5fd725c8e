/*
 * Subscribes the shared connection to all given topics in one call, then does the client's
 * follow-up work: it registers the client id under the app key, polls messages when due and
 * reports read ids with an empty array. Any exception skips the remaining steps, sets code -1 and
 * is logged locally and remotely. A SubscribeTopic event with the code and note is always
 * dispatched from finally.
 */
package com.selmelin.push.sdk.client.task;

import com.selmelin.push.sdk.api.IApushEventCallback;
import org.eclipse.paho.client.mqttv3.MqttException;

import com.alibaba.fastjson.JSON;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.receiver.MessageManager;
import com.selmelin.push.sdk.receiver.RegisterManager;

import java.util.List;

public class SubscribeTask implements Runnable {

    private List<String> topics;

    public SubscribeTask(List<String> topics){
        this.topics = topics;
    }

    @Override
    public void run() {
        String err = "MQTT主题订阅成功";
        int code = 1;
        try {
            // The array is sized to the list so toArray fills it; a null list throws here and ends
            // as code -1.
            String[] topicsArray = topics.toArray(new String[topics.size()]);
            APushClient.connection.subscribe(topicsArray);
            String msg = "主题订阅成功：" + JSON.toJSONString(topicsArray);
            Logger.log(msg);
            RemoteLogger.log(msg);
            // subscribed is set only after subscribe returns. If a later step fails, the event
            // still carries code -1 while subscribed stays true.
            APushClient.subscribed = true;
            RegisterManager.getInstance().registerClientId(APushClient.appKey, APushClient.clientId);

            MessageManager.getInstance().pollMessagesIfDue();

            MessageManager.getInstance().reportReadMessageIds(APushClient.appKey, APushClient.clientId, new String[0]);
        } catch (MqttException e) {
            code = -1;
            err = "主题订阅异常:" + e.getMessage();
            Logger.logException(e);
            RemoteLogger.log(err);
        } catch (Exception e) {
            code = -1;
            err = "主题订阅异常:" + e.getMessage();
            Logger.logException(e);
            RemoteLogger.log(err);
        } finally {
            // 主题订阅通知（code: 1 成功 / -1 失败）
            APushClient.dispatchEvent(IApushEventCallback.SubscribeTopic, new ApushEntity.Builder().code(code).note(err).build());
        }
    }
}
