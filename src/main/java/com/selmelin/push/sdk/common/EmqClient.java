/*
 * Wraps a single Paho MqttClient behind a lock-guarded connect, a disconnect, QoS 2 subscriptions
 * and publishing of JSON payloads. A Builder fixes the connect options once: clean session off, no
 * automatic reconnect, MQTT version value 4, the configured server list, and either
 * username/password or a TLS socket factory chosen by the authentication type. sendEvent and
 * sendEventWithCallback stamp content.timestamp and queue a RequestTask on TaskExecutor, while
 * publish sends at once and skips sending when not connected. connect must run first, since
 * subscribe uses client without a null check.
 */
package com.selmelin.push.sdk.common;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.api.APushOptions;
import com.selmelin.push.sdk.callback.MqttMessageCallback;
import com.selmelin.push.sdk.client.TaskExecutor;
import com.selmelin.push.sdk.client.task.RequestTask;
import com.selmelin.push.sdk.network.ssl.TlsSocketFactories;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLSocketFactory;

public class EmqClient {

    private MqttClient client;

    private MqttMessageCallback callback;

    private MqttConnectOptions connectOptions;

    private String clientId;

    private APushOptions options;

    /**
     * Serialises connect so two threads cannot both create a client; disconnect and publish do not
     * take it.
     */
    private ReentrantLock lock = new ReentrantLock();


    public void connect() throws Exception {
        try {
            lock.lock();
            // A connected client is kept; an existing but disconnected client is reused below
            // rather than replaced.
            if (client != null && client.isConnected()) {
                Logger.log("EMQ服务已连接:" + client.getServerURI());
                return;
            }
            if (client == null) {
                // Only the first server URL goes to the constructor; the full list reaches Paho
                // through setServerURIs in build. MemoryPersistence keeps in-flight QoS state only
                // in memory.
                client = new MqttClient(this.options.getServerUrls()[0], clientId, new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
            }
            client.setCallback(callback);
            // A failed connect throws, and the finally block still releases the lock.
            client.connect(connectOptions);
        } finally {
            lock.unlock();
        }

    }

    public void disconnect() throws Exception {
        // Only a connected client is closed and cleared; a disconnected one stays in place for
        // connect to reuse.
        if (client != null && client.isConnected()) {
            client.disconnect();
            client.close(true);
            // Clearing the field makes the next connect build a new MqttClient.
            client = null;
        }
    }

    /**
     * 是否已连接
     */
    public boolean isConnected() {
        return client != null && client.isConnected();
    }


    private EmqClient(Builder builder) {
        this.callback = builder.callback;
        this.connectOptions = builder.connectOptions;
        this.clientId = builder.clientId;
        this.options = builder.options;
    }

    public static class Builder {

        private MqttMessageCallback callback;

        private MqttConnectOptions connectOptions;

        private String clientId;

        private APushOptions options;

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setOptions(APushOptions options) {
            this.options = options;
            return this;
        }

        /**
         * setOptions must be called before build, because options is read without a null check.
         * Each build creates a fresh callback and MqttConnectOptions.
         */
        public EmqClient build() {
            callback = new MqttMessageCallback();
            connectOptions = new MqttConnectOptions();
            connectOptions.setConnectionTimeout(15);
            connectOptions.setKeepAliveInterval(30);
            connectOptions.setCleanSession(false);
            connectOptions.setAutomaticReconnect(false);
            connectOptions.setMqttVersion(4);
            connectOptions.setServerURIs(options.getServerUrls());
            SSLSocketFactory sslSocketFactory = null;
            int authenticateType = options.getAuthenticateType();
            // Any other authentication type sets neither credentials nor a socket factory.
            switch (authenticateType) {
                case APushOptions.USER_NAME_PASSWORD:
                    connectOptions.setUserName(options.getUserName());
                    connectOptions.setPassword(options.getPassword().toCharArray());
                    break;
                case APushOptions.SSL_SINGLE:
                    sslSocketFactory = TlsSocketFactories.create(options.getCaKeyInputStream());
                    break;
                case APushOptions.SSL_DOUBLE:
                    sslSocketFactory = TlsSocketFactories.createWithKeyStore(options.getCaKeyInputStream(), options.getClientKeyInputStream(), options.getClientKeyKeyPwd());
                    break;
            }
            if (sslSocketFactory != null) {
                connectOptions.setSocketFactory(sslSocketFactory);
            }
            return new EmqClient(this);
        }
    }

    public void sendEvent(String topic, JSONObject jsonObject) {
        // The message must already hold a "content" object; it is changed in place to gain the
        // timestamp before the whole message is queued.
        JSONObject param = jsonObject.getJSONObject("content");
        param.put("timestamp", TimeUtil.uniqueTimestamp());
        jsonObject.put("content", param);
        TaskExecutor.getInstance().execute(new RequestTask(topic, jsonObject));
    }

    public void subscribe(String[] topicsArray) throws MqttException {
        int[] qosArray = new int[topicsArray.length];
        for (int i = 0; i < topicsArray.length; i++) {
            // Every topic is subscribed at QoS 2.
            qosArray[i] = 2;
        }
        // A false result is turned into a thrown MqttException with code 128, so the caller sees the failure
        // rather than continuing unsubscribed.
        if (!client.subscribeWithResponse(topicsArray, qosArray).isComplete()) {
            throw new MqttException(128, new Exception("subscribe complete false"));
        }
    }

    /**
     * Same as sendEvent, but the callback is passed on to the RequestTask.
     */
    public void sendEventWithCallback(String topic, JSONObject jsonObject, APushAyncCallback callback) {
        JSONObject param = jsonObject.getJSONObject("content");
        param.put("timestamp", TimeUtil.uniqueTimestamp());
        jsonObject.put("content", param);
        TaskExecutor.getInstance().execute(new RequestTask(topic, jsonObject, callback));
    }

    public void publish(String topic, JSONObject jsonObject) throws MqttException {
        try {
            // The event name is read only for the log filter and message below.
            String event = jsonObject.getString("event");
            String jsonString = JSON.toJSONString(jsonObject);
            if (this.client != null && this.client.isConnected()) {
                // Sent at QoS 2, not retained; when disconnected nothing is sent and no exception
                // is raised, yet the log below still runs.
                client.publish(topic, jsonString.getBytes("UTF-8"), 2, false);
            }
            // Messages whose event is "reportLog" are not echoed to Logger or RemoteLogger.
            if (!"reportLog".equals(event)) {
                String msg = "客户端发送EMQ报文==" + "|event:" + event + "|payload:" + jsonString;
                Logger.log(msg);
                RemoteLogger.log(msg);
            }
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is wrapped to fit the MqttException signature.
            throw new MqttException(e);
        }
    }

}
