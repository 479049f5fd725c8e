/*
 * Checks, without a broker, three rules the connection code relies on: how RegisterManager caches
 * channel tokens, how MqttConnectStatusHandler turns a connect status into an event Intent, and
 * how LivePushPlugin turns such Intents into maps for the Dart side. The first two tests read and
 * write the SDK's static state in APushClient (prefs, eventCallback), which each test sets itself
 * and, where a later test could see it, clears.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.live_push.LivePushPlugin;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.SharedPreferencesHelper;
import com.selmelin.push.sdk.dispatch.handlers.MqttConnectStatusHandler;
import com.selmelin.push.sdk.receiver.RegisterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

/** The rules the connection jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {

    @Before
    public void prefs() {
        // Runs before each test, so the SDK's preference store is always bound to the Robolectric
        // application of the test that is running.
        APushClient.prefs = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "APush");
    }

    @Test
    public void registrationCacheKeepsOneTokenPerChannelAndOnlySuccessCounts() {
        RegisterManager manager = RegisterManager.getInstance();
        // The fourth argument marks a successful registration. Here "mqtt" gets two successes and
        // "OPPO" one failure.
        manager.cacheChannelToken("mqtt", "A", false, true);
        manager.cacheChannelToken("OPPO", "X", false, false);
        manager.cacheChannelToken("mqtt", "B", false, true);

        // There are two entries, not three, because the second "mqtt" token B replaces A: one
        // entry per channel.
        assertEquals(2, manager.loadChannelTokens().size());
        assertFalse(manager.isChannelRegistered("mqtt", "A"));
        assertTrue(manager.isChannelRegistered("mqtt", "B"));
        // X was cached with a failed result, so it does not count as registered, even though it is
        // stored.
        assertFalse(manager.isChannelRegistered("OPPO", "X"));
        manager.cacheChannelToken("", "Y", false, true);
        // A token with an empty channel name is not added, so the count stays at 2.
        assertEquals(2, manager.loadChannelTokens().size());
    }

    @Test
    public void connectStatusMapsToEventTypes() throws Exception {
        List<Intent> received = new ArrayList<>();
        // eventCallback is static. It is set to null again after the loop so that later tests do
        // not add to this list.
        APushClient.eventCallback = received::add;
        for (int status : new int[]{0, -1, 1, 7}) {
            JSONObject message = new JSONObject();
            message.put("status", status);
            message.put("note", "n");
            message.put("currentUrl", "tcp://h:1");
            new MqttConnectStatusHandler().handle(message);
        }
        APushClient.eventCallback = null;

        // Each status maps to an action: 0 gives "0", -1 gives "1", 1 gives "3", and the unknown 7
        // gives an empty action. The status itself comes back as the entity's code.
        assertEquals("0", received.get(0).getAction());
        assertEquals("1", received.get(1).getAction());
        assertEquals(-1, entity(received.get(1)).getCode());
        assertEquals("3", received.get(2).getAction());
        assertEquals(1, entity(received.get(2)).getCode());
        assertEquals("tcp://h:1", entity(received.get(2)).getParams().getString("currentUrl"));
        assertEquals("", received.get(3).getAction());
    }

    @Test
    public void pluginTurnsSdkIntentsIntoDartEvents() {
        BinaryMessenger messenger = new BinaryMessenger();
        LivePushPlugin plugin = new LivePushPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        DartSide dart = new DartSide(messenger);

        plugin.onReceive(intent("3", -1, "", "tcp://10.0.0.1:8883"));
        // The URL "broker" has no port, so the event gets host "broker" and port "0".
        plugin.onReceive(intent("1", -1, "refused", "broker"));
        // Action "99" is unknown. Its event has no clientEvent, but the code 5 still passes
        // through. A null URL is allowed.
        plugin.onReceive(intent("99", 5, "n", null));
        // Polls for up to 5000 ms, until all three events have reached the Dart side.
        DartSide.waitFor(() -> dart.events.size() == 3, 5000);

        Map<String, Object> connected = dart.events.get(0);
        assertEquals("ApexPushConnected", connected.get("clientEvent"));
        assertEquals(1, connected.get("code"));
        assertEquals("tcp://10.0.0.1", connected.get("host"));
        assertEquals("8883", connected.get("port"));
        Map<String, Object> error = dart.events.get(1);
        assertEquals(-1, error.get("code"));
        assertEquals("broker", error.get("host"));
        assertEquals("0", error.get("port"));
        assertNull(dart.events.get(2).get("clientEvent"));
        assertEquals(5, dart.events.get(2).get("code"));
    }

    private static Intent intent(String action, int code, String note, String url) {
        JSONObject params = new JSONObject();
        params.put("currentUrl", url);
        Intent intent = new Intent(action);
        // The entity travels as a Serializable extra under "APUSH_CALLBACK", the same key entity()
        // reads back.
        intent.putExtra("APUSH_CALLBACK", new ApushEntity.Builder().code(code).note(note).params(params).build());
        return intent;
    }

    private static ApushEntity entity(Intent intent) {
        return (ApushEntity) intent.getSerializableExtra("APUSH_CALLBACK");
    }
}
