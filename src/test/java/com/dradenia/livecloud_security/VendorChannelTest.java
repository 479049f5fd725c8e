/*
 * Plays the Xiaomi and vivo vendor SDKs by calling the SDK's receivers and its intent activity
 * directly, with AppTest's Dart side and push server on hand. The tests check three paths: a
 * vendor token reaching both Dart and the server's registrations, a vendor failure showing up in
 * the status report the server asks for, and notification clicks from each route opening
 * MainActivity and reaching Dart as remote messages.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.channel.vivo.VivoPushIntentActivity;
import com.selmelin.push.sdk.channel.vivo.VivoPushReceiver;
import com.selmelin.push.sdk.channel.xiaomi.XiaomiMessageReceiver;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.receiver.TokenErrorCollector;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J28: vendor tokens and notification clicks, the vendor SDK played by the test. */
public class VendorChannelTest extends AppTest {

    @Test
    public void vendorTokenIsRegisteredWithTheServerAndReachesDart() {
        // device sets the maker and enables the named channel's meta-data before connect, so the
        // SDK takes the Xiaomi branch.
        device("Xiaomi", "XIAOMI_ENABLED");
        connect();

        // A register command with result code 0 and the token as its only argument is the success
        // report this receiver handles.
        new XiaomiMessageReceiver().onReceiveRegisterResult(app.get().getApplication(),
                new MiPushCommandMessage("register", 0, null, List.of("mi-token")));

        assertEquals("mi-token", dart.event("ApexPushReceiveToken").get("token"));
        // Registration with the server happens asynchronously, so it is polled; registrations maps
        // each client id to its channel tokens.
        DartSide.waitFor(() -> server.registrations.get(APushClient.clientId).containsValue("mi-token"), 10_000);
        assertTrue(server.registrations.get(APushClient.clientId).containsValue("mi-token"));
        // getToken must answer with the same vendor token.
        assertEquals("mi-token", dart.call("getToken", null).get("token"));
    }

    @Test
    public void vendorTokenFailureIsReportedByTheStatusReport() throws Exception {
        // The collector is a singleton that outlives a single test, so earlier errors are cleared
        // first.
        TokenErrorCollector.getInstance().getErrors().clear();
        device("vivo", "VIVO_ENABLED");
        connect();

        // checkStatus asks the client for a status report; the test then waits for the first
        // status request to reach the server.
        server.publish(APushClient.clientId, "checkStatus");

        DartSide.waitFor(() -> !server.requests("status").isEmpty(), 10_000);
        JSONObject error = server.requests("status").get(0).getJSONObject("content").getJSONArray("tokenErrorList").getJSONObject(0);
        // The vivo service is not available here, so the report carries the isSupportVivo:false
        // branch with VIVO as its errorMsg.
        assertEquals("isSupportVivo:false", error.getString("branch"));
        assertEquals("VIVO", error.getString("errorMsg"));
    }

    @Test
    public void notificationClicksOpenTheAppAndReachDart() {
        // Only init is called, with no connect, and the three clicks are still expected to reach
        // Dart.
        dart.call("init", initArgs(brokerPort()));
        Application context = app.get().getApplication();

        MiPushMessage mi = new MiPushMessage();
        mi.setTitle("mi");
        mi.setDescription("c1");
        // Each route carries its payload under a different key (extras, APushExtras, the extras
        // intent extra), and each uses its own messageId so the events can be told apart.
        mi.getExtra().put("extras", "{\"messageId\":\"m1\"}");
        new XiaomiMessageReceiver().onNotificationMessageClicked(context, mi);
        UPSNotificationMessage vivo = new UPSNotificationMessage();
        vivo.setTitle("vivo");
        vivo.setContent("c2");
        vivo.getParams().put("APushExtras", "{\"messageId\":\"m2\"}");
        new VivoPushReceiver().onNotificationMessageClicked(context, vivo);
        Robolectric.buildActivity(VivoPushIntentActivity.class, new Intent(context, VivoPushIntentActivity.class)
                .putExtra("title", "vivoActivity").putExtra("content", "c3").putExtra("extras", "{\"messageId\":\"m3\"}")).setup();

        // The first activity started from the clicks must be MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        Map<Object, Map<String, Object>> byTitle = new HashMap<>();
        // Events are keyed by title, so all three distinct titles must arrive; a later scan that
        // finds the same events adds nothing.
        DartSide.waitFor(() -> remoteMessages(byTitle) == 3, 10_000);
        assertEquals(3, remoteMessages(byTitle));
        assertEquals("c1", byTitle.get("mi").get("content"));
        assertEquals("m1", ((Map<?, ?>) byTitle.get("mi").get("extras")).get("messageId"));
        assertEquals("m2", ((Map<?, ?>) byTitle.get("vivo").get("extras")).get("messageId"));
        assertEquals("m3", ((Map<?, ?>) byTitle.get("vivoActivity").get("extras")).get("messageId"));
    }

    /**
     * Scans every recorded event and keeps the last remote message per title in byTitle, which is
     * reused across polls, and returns how many titles have been seen.
     */
    private int remoteMessages(Map<Object, Map<String, Object>> byTitle) {
        for (Map<String, Object> event : dart.events) {
            if ("ApexPushReceiveRemoteMessage".equals(event.get("clientEvent"))) {
                byTitle.put(event.get("title"), event);
            }
        }
        return byTitle.size();
    }
}
