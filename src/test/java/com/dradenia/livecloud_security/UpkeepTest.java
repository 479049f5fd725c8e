/*
 * Checks that the SDK brings the MQTT connection back after three kinds of loss: the broker
 * dropping the client, the network going and returning, and the app going to the background with
 * autoCloseConnection on. Only the network test runs a mosquitto process of its own, on a free
 * port; that process is held in broker and destroyed after each test. The other two tests use the
 * broker reached through AppTest's connect and brokerPort. Each test counts the client events that
 * DartSide records to see how many connects and device registrations happened.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.server.PushServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

/** J27: the connection is kept up when the broker drops it, the network returns or the app comes back. */
public class UpkeepTest extends AppTest {
    /**
     * Set only by startBroker; it stays null in tests that use the shared broker, which is why
     * stopBroker checks it.
     */
    private Process broker;

    @After
    public void stopBroker() {
        if (broker != null) {
            broker.destroy();
        }
    }

    @Test
    public void reconnectsWhenTheBrokerDropsTheClient() throws Exception {
        connect();

        // mosquitto drops the older connection of a client id that connects again.
        MqttClient other = new MqttClient(PushServer.BROKER, APushClient.clientId, new MemoryPersistence());
        // The SDK's session is expected to be dropped, after which it must reconnect and register
        // the device again, so both the register and connected counts reach 2.
        other.connect();

        DartSide.waitFor(() -> count("ApexPushRegisterDevice") == 2, 20_000);
        assertEquals(2, count("ApexPushConnected"));
        assertTrue(APushClient.isConnected());
        other.close(true);
    }

    @Test
    public void reconnectsWhenTheNetworkComesBack() throws Exception {
        int port;
        // Binding port 0 gets a free port from the OS, which is released at once so mosquitto can
        // listen there; the same port is used again after the restart so the SDK's configured
        // address still works.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        startBroker(port);
        dart.call("init", initArgs(port));
        dart.call("connect", null);
        dart.event("ApexPushConnected");
        // MainActivity started before init registered the SDK's activity monitor: its next start
        // is the one that registers the network listener.
        app.pause().stop();
        app.restart().resume();

        broker.destroy();
        // Waiting for the process to exit ensures the old broker is gone before the error event is
        // awaited and the port is reused.
        broker.waitFor();
        dart.event("ApexPushConnectError");
        startBroker(port);
        // The broadcast plays the network coming back; the listener registered on the restart
        // above is expected to reconnect.
        app.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        DartSide.waitFor(() -> count("ApexPushConnected") == 2, 20_000);
        assertEquals(2, count("ApexPushConnected"));
    }

    @Test
    public void autoCloseClosesInBackgroundAndConnectsInForeground() {
        Map<String, Object> args = initArgs(brokerPort());
        // With autoCloseConnection the connection should close once no activity is started and
        // open again when one starts.
        args.put("autoCloseConnection", true);
        dart.call("init", args);
        dart.call("connect", null);
        dart.event("ApexPushRegisterDevice");
        app.pause().stop();
        app.restart().resume();
        // Two instances of one class: each stop counts.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.pause().stop();

        // Only this stop, of the last started activity, sends the app to the background: a close
        // event with code 1 and no connection.
        app.pause().stop();
        assertEquals(1, dart.event("ApexPushConnectClosed").get("code"));
        assertFalse(APushClient.isConnected());
        // Returning to the foreground is expected to reconnect, raising the connected count to 2.
        app.restart().resume();

        DartSide.waitFor(() -> count("ApexPushConnected") == 2, 20_000);
        assertTrue(APushClient.isConnected());
    }

    private long count(String clientEvent) {
        // Counts recorded events by their clientEvent name across everything DartSide has received
        // so far.
        return dart.events.stream().filter(event -> clientEvent.equals(event.get("clientEvent"))).count();
    }

    /** A mosquitto of this test's own on loopback, once it accepts connections. */
    private void startBroker(int port) throws Exception {
        // Output is discarded so nothing has to read it; the wait then tries a socket connection
        // until mosquitto accepts one or 10 seconds pass.
        broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        DartSide.waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 10_000);
    }
}
