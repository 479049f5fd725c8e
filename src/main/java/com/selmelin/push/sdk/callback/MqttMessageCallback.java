/*
 * Receives MQTT client events. A completed connection marks the client as connected, reports the
 * status and queues subscriptions for the client, device and shared topics. A lost connection
 * clears the subscribed flag and asks the client to resume. Each incoming message is parsed as
 * JSON, releases any latch waiting on its requestId, is logged, and is handed to the task executor
 * for dispatch.
 */
package com.selmelin.push.sdk.callback;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.dispatch.PushEventSender;
import com.selmelin.push.sdk.client.TaskExecutor;
import com.selmelin.push.sdk.client.task.DispatchTask;
import com.selmelin.push.sdk.client.task.SubscribeTask;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.device.DeviceInfo;
import com.selmelin.push.sdk.receiver.CallbackRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MqttMessageCallback implements MqttCallbackExtended{
	@Override
	public void deliveryComplete( IMqttDeliveryToken token) {

	}
	
	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		// Set on every successful connect, including automatic reconnects, before the
		// subscriptions are queued.
		APushClient.wasConnected = true;
		PushEventSender.sendConnectStatusWithUrl(1, "EMQ服务连接成功",serverURI);
		String logMsg = "EMQ服务连接成功：" + serverURI;
		Logger.log(logMsg);
		RemoteLogger.log(logMsg);
		List<String> topicList = new ArrayList<String>();
		try {
			// Without a client id nothing is subscribed, and the connect is still reported as
			// successful.
			if (!TextUtils.isEmpty(APushClient.clientId)) {
				String deviceId = DeviceInfo.getDeviceId();
				if (!TextUtils.isEmpty(deviceId)) {
					deviceId = deviceId.toLowerCase();
				}
				// Example: device id "AB12" becomes "ab12/#", which matches every subtopic under
				// ab12.
				String deviceTopic = deviceId + "/#";
				topicList.add(APushClient.clientId);
				topicList.add(deviceTopic);
				topicList.add("subject/apush");
				topicList.add("message/broadcast");
				// Subscribing runs on the executor so this client callback returns without waiting
				// for the broker.
				TaskExecutor.getInstance().execute(new SubscribeTask(topicList));
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	@Override
	public void connectionLost(Throwable cause) {
		Logger.log("connectionLost进行重连");
		// Cleared before resuming so the flag does not claim subscriptions from the lost session.
		APushClient.subscribed = false;
		APushClient.resumeConnection();
	}


	@Override
	public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
		try {
			String message = mqttMessage.toString();
			if (TextUtils.isEmpty(message)) {
				return;
			}
			JSONObject jsonObj = JSONObject.parseObject(message);
			String event = jsonObj.getString("event");
			JSONObject content = jsonObj.getJSONObject("content");
			String requestId = "";
			if (jsonObj.containsKey("requestId")) {
				requestId = jsonObj.getString("requestId");
			}
			if (content != null && content.containsKey("requestId")) {
				// A requestId inside content replaces one at the top level when both are present.
				requestId = content.getString("requestId");
			}
			//订阅处理
			if (!TextUtils.isEmpty(requestId)) {
				CountDownLatch latch = CallbackRegistry.getLatch(requestId);
				if (latch != null) {
					// Releases the thread waiting in the registry for the reply to this requestId.
					latch.countDown();
				}
			}
			//消息推送数据
			StringBuilder logData = new StringBuilder();
			logData.append("EMQ服务端推送的报文==");
			logData.append("|event:" + event);
			if(event.equals("releaseSetting")){
				// For releaseSetting events only a marker is logged in place of the full payload.
				logData.append("|字典数据");
			}else{
				logData.append("|payload:" + JSON.toJSONString(jsonObj));
			}
			Logger.log(logData.toString());
			RemoteLogger.log(logData.toString());
			// Dispatch runs on the executor, off the MQTT callback thread.
			TaskExecutor.getInstance().execute(new DispatchTask(jsonObj, event));
		} catch (Exception e) {
			// Parse and dispatch errors are logged here, so they do not propagate to the MQTT
			// client even though the method declares throws.
			Logger.logException(e);
		}
	}
}
