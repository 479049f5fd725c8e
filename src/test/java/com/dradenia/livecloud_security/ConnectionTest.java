/*
 * Drives the SDK end to end through the app's method channel, a broker and the push server: init,
 * connect, disconnect, destroy and cleanData, plus requests made before the client has connected.
 * Each test checks three things: the reply to the call, the events that reach the Dart side, and
 * the state the server or the SDK keeps. AppTest supplies dart, server, initArgs, brokerPort and
 * connect().
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.sdk.receiver.MessageManager;
import com.selmelin.push.server.PushServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** J1-J6 and the offline queue, through MainActivity, the channel, the stand-in and mosquitto. */
public class ConnectionTest extends AppTest {

    @Test
    public void initWithoutArgumentsRepliesError() {
        // Calling init with no arguments gets the error "-1" in the reply rather than a code.
        assertEquals("-1", dart.call("init", null).get("error"));
    }

    @Test
    public void connectRegistersTheClientWithTheServer() {
        // The reply's code 1 only means that the call was accepted. The connection itself is
        // reported later through the events.
        assertEquals(1, dart.call("init", initArgs(brokerPort())).get("code"));
        assertEquals(1, dart.call("connect", null).get("code"));

        assertNotNull(dart.event("ApexPushConnecting"));
        Map<String, Object> connected = dart.event("ApexPushConnected");
        assertEquals("tcp://127.0.0.1", connected.get("host"));
        assertEquals(String.valueOf(brokerPort()), connected.get("port"));
        assertEquals(1, dart.event("ApexPushSubscribeTopic").get("code"));
        assertEquals("register", dart.event("ApexPushRegisterDevice").get("eventName"));
        // For the "mqtt" channel the server stores the client id itself as the token, so
        // registrations maps clientId to "mqtt" to clientId.
        assertEquals(APushClient.clientId, server.registrations.get(APushClient.clientId).get("mqtt"));
    }

    @Test
    public void connectWithoutBrokerReportsConnectError() {
        // Nothing listens on port 1, so the connect attempt fails and ApexPushConnectError arrives
        // with code -1.
        dart.call("init", initArgs(1));
        dart.call("connect", null);

        assertEquals(-1, dart.event("ApexPushConnectError").get("code"));
    }

    @Test
    public void disconnectClosesTheConnection() {
        connect();

        assertEquals(1, dart.call("disconnect", null).get("code"));

        assertEquals(1, dart.event("ApexPushConnectClosed").get("code"));
        assertFalse(APushClient.isConnected());
    }

    @Test
    public void destroyReleasesTheSdk() {
        connect();

        assertEquals(1, dart.call("destroy", null).get("code"));

        // The event is only awaited, not checked, so the asserts below run after the connection
        // has closed.
        dart.event("ApexPushConnectClosed");
        assertFalse(APushClient.isConnected());
        assertEquals(null, APushClient.httpClient);
    }

    @Test
    public void cleanDataDropsStoredData() throws Exception {
        connect();
        server.push("push", APushClient.clientId, null, null, "t", "c", null);
        // Waiting for the message makes sure a stored message row exists before cleanData removes
        // it.
        dart.event("ApexPushReceiveMessage");

        assertEquals(1, dart.call("cleanData", null).get("code"));

        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(), "ApexPushMessage"));
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(), "ApexPushEvent"));
        // After cleanData the stored deviceId reads back as an empty string.
        assertEquals("", APushClient.prefs.getString("deviceId"));
    }

    @Test
    public void requestMadeBeforeRegistrationIsSentAfterIt() {
        dart.call("init", initArgs(brokerPort()));
        dart.call("addIgnoreCategory", "sports");
        // The client is not connected yet, so the request is held back and the server has none.
        assertTrue(server.requests("addIgnoreCategory").isEmpty());

        dart.call("connect", null);

        // Once connected, the held request is sent with the client's id as mqttClientId, and its
        // reply reaches Dart as ApexPushIgnoreCategory.
        assertEquals(1, dart.event("ApexPushIgnoreCategory").get("code"));
        assertTrue(server.ignoredCategories.get(APushClient.clientId).contains("sports"));
        assertEquals(APushClient.clientId, server.requests("addIgnoreCategory").get(0).getJSONObject("content").getString("mqttClientId"));
    }

    @Test
    public void ackMadeOfflineIsSentOnTheMessageTopic() throws Exception {
        dart.call("init", initArgs(brokerPort()));
        // The ack is made before connect, so it has to wait in the offline queue.
        MessageManager.getInstance().ackMessage("m1");
        // A copy-on-write list, because the MQTT callback thread adds to it while the test thread
        // reads it.
        List<JSONObject> sent = new CopyOnWriteArrayList<>();
        MqttClient watcher = new MqttClient(PushServer.BROKER, "watcher", new MemoryPersistence());
        watcher.connect();
        // Subscribing before connect is called means the queued ack, published once the client
        // connects, cannot be missed.
        watcher.subscribe("subject/message", (topic, message) -> sent.add(JSON.parseObject(message.toString())));

        dart.call("connect", null);

        // Polls for up to 10 s until an "ack" request shows up on subject/message.
        DartSide.waitFor(() -> sent.stream().anyMatch(request -> "ack".equals(request.getString("event"))), 10_000);
        watcher.disconnect();
        watcher.close();
        assertTrue(sent.stream().anyMatch(request -> "m1".equals(request.getJSONObject("content").getString("messageId"))));
    }
}
