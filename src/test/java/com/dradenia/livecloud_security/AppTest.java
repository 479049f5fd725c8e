package com.dradenia.livecloud_security;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.server.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

/**
 * Starts the push server stand-in and the app as Android starts it, and plays the Dart side.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PushServer server;
    protected ActivityController<MainActivity> app;
    protected DartSide dart;

    @Before
    public void startApp() throws Exception {
        // The SDK's static state outlives a test within its JVM: start from an empty store.
        APushClient.pendingIntents.clear();
        DatabaseHelper.clearAll();
        server = new PushServer().start();
        app = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        // The last test's teardown closed its connection, which sets reconnectOnForeground: the
        // SDK's activity monitor would reopen that connection on this test's first activity start.
        APushClient.reconnectOnForeground = false;
        dart = new DartSide(app.get().getFlutterEngine().getDartExecutor());
    }

    @After
    public void stopApp() throws Exception {
        app.pause().stop().destroy();
        DartSide.waitFor(() -> !APushClient.isConnected(), 10_000);
        server.stop();
    }

    /** The intent Android starts MainActivity with; none by default. */
    protected Intent launchIntent() {
        return null;
    }

    /** The init arguments for the broker on loopback, as the Dart side sends them. */
    protected static Map<String, Object> initArgs(int port) {
        return JSON.parseObject("{\"appId\":\"app1\",\"autoCloseConnection\":false,"
                + "\"host\":[{\"host\":\"tcp://127.0.0.1\",\"port\":" + port + "}]}");
    }

    /** The broker's port, from the server stand-in's setting. */
    protected static int brokerPort() {
        return Integer.parseInt(PushServer.BROKER.substring(PushServer.BROKER.lastIndexOf(':') + 1));
    }

    /** A device of this maker whose application meta-data enables the given vendor channels. */
    static void device(String manufacturer, String... enabled) {
        ShadowBuild.setManufacturer(manufacturer);
        Bundle metaData = new Bundle();
        for (String key : enabled) {
            metaData.putBoolean(key, true);
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;
    }

    /** init, then connect, waiting until the client is registered with the server. */
    protected void connect() {
        dart.call("init", initArgs(brokerPort()));
        dart.call("connect", null);
        dart.event("ApexPushRegisterDevice");
    }
}
