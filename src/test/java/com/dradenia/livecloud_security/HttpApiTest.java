/*
 * Drives the plugin against PushServer's HTTP API, which is turned on by the httpOption map passed
 * to init. The first test serves HTTPS with generated certificates. It checks that history,
 * settings and ignored-category requests carry this client's id and its client certificate, and
 * that their answers are stored and returned to Dart. The second test serves plain HTTP on a port
 * chosen in advance, publishes one command per request type, and checks what each command makes
 * the client send or store. server, dart and brokerPort are inherited from AppTest.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.sdk.receiver.DeviceIdService;
import com.selmelin.push.sdk.receiver.DictService;
import com.selmelin.push.sdk.receiver.IgnoreCategoryManager;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** J25: with httpOption in init, the SDK takes the server's HTTP API, over HTTPS when asked. */
public class HttpApiTest extends AppTest {

    @Test
    public void fetchesGoOverHttpsWithTheClientKeyAndTheIgnoreDomain() throws Exception {
        Certificates certs = new Certificates("push.test");
        // startHttp returns the port it listens on, and that port is what the client is pointed
        // at.
        Map<String, Object> http = httpOption(server.startHttp(0, certs.serverContext()), true);
        // With the client p12 and the CA given, the server sees the client's certificate subject,
        // checked later as "peer" CN=client.
        http.put("mode", 2);
        http.put("ignoreDomain", "push.test");
        http.put("p12Path", certs.clientP12);
        http.put("p12Password", Certificates.PASSWORD);
        http.put("cerPath", certs.caPem);
        // Pushed before init, so only a history fetch can deliver it; the single stored row later
        // shows that the fetch worked.
        server.push("push", null, null, null, "t", "sent while offline", null);
        // Setting version 1 holds only msgType. Version 2, released below, adds level, which the
        // sync list call must then obtain from the server.
        server.releaseSetting("nobody", 1, dicts("msgType"), new JSONArray());
        dart.call("init", initArgs(http));
        // The id the client will register with, for the categories the server holds for it.
        server.ignoredCategories.put(DeviceIdService.getInstance().getDeviceId("ONLINE_"), new HashSet<>(Set.of("sports")));
        dart.call("connect", null);

        // Connecting triggers the first fetchHistory, recorded at index 0.
        assertEquals(1, dart.event("ApexPushHistoryMessage").get("code"));
        JSONObject history = server.requests("fetchHistory").get(0);
        assertEquals(APushClient.clientId, history.getString("cid"));
        assertEquals("CN=client", history.getString("peer"));
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(), "ApexPushMessage"));
        // Binding an alias triggers a second history fetch whose content lists the alias, here u1.
        dart.call("bindAlias", Map.of("aliasType", "user", "alias", "u1"));
        DartSide.waitFor(() -> server.requests("fetchHistory").size() == 2, 10_000);
        assertEquals("u1", server.requests("fetchHistory").get(1).getJSONObject("content").getJSONArray("alias").getJSONObject(0).getString("aliasValue"));

        // firstValue checks code 1 and takes the first entry's value, e.g. "msgType-value" from
        // dicts("msgType").
        assertEquals("msgType-value", firstValue(dart.call("fetchAsyncCategoryList", List.of("msgType")), "categoryDataDictionaryArray"));
        server.releaseSetting("nobody", 2, dicts("msgType", "level"), new JSONArray());
        assertEquals("level-value", firstValue(dart.call("fetchSyncCategoryList", Map.of("categorys", List.of("level"), "timeout", 5)), "categoryDataDictionaryArray"));
        assertEquals(2, server.requests("fetchSetting").size());

        // Registration asked for the ignored categories; their answer is kept and given.
        assertEquals(APushClient.clientId, server.requests("queryIgnoreCategory").get(0).getString("cid"));
        // Served from what registration stored, so the sports set placed on the server before
        // connecting comes back.
        assertEquals(List.of("sports"), dart.call("fetchAsyncIgnoreCategorys", null).get("ignoreCategoryArray"));
    }

    @Test
    public void serverCommandsGoOverHttp() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that is free right now. The client
        // can then be configured for it before anything listens there.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // TLS false, so the client uses plain HTTP on that port.
        dart.call("init", initArgs(httpOption(port, false)));
        dart.call("connect", null);
        dart.event("ApexPushRegisterDevice");
        // The server's HTTP side comes up after registration, so nothing is kept from then.
        server.startHttp(port, null);
        // Keyed by clientId, which is known only once registration has finished.
        server.ignoredCategories.put(APushClient.clientId, new HashSet<>(Set.of("sports")));
        // The sync fetch, with a 5-second timeout, reaches the server now that HTTP is up.
        assertEquals(List.of("sports"), dart.call("fetchSyncIgnoreCategorys", 5).get("ignoreCategoryArray"));

        // Each publish sends a command to this client, which answers with an HTTP request. The
        // test waits for that request, then asserts, because waitFor itself never fails.
        server.publish(APushClient.clientId, "checkStatus");
        DartSide.waitFor(() -> !server.requests("status").isEmpty(), 10_000);
        assertEquals(APushClient.clientId, server.requests("status").get(0).getString("cid"));
        assertEquals(1, server.requests("status").get(0).getJSONObject("content").getIntValue("conn"));

        server.releaseSetting("nobody", 1, dicts("msgType"), new JSONArray());
        server.publish(APushClient.clientId, "fetchSetting");
        DartSide.waitFor(() -> DictService.getInstance().countDicts(new String[]{"msgType"}) == 1, 10_000);
        assertEquals(1, DictService.getInstance().countDicts(new String[]{"msgType"}));

        // The server set is changed before the command, so "news" can only reach local storage
        // through the new query.
        server.ignoredCategories.get(APushClient.clientId).add("news");
        server.publish(APushClient.clientId, "queryIgnoreCategory");
        DartSide.waitFor(() -> IgnoreCategoryManager.getInstance().getLocalIgnoreCategories().contains("news"), 10_000);
        assertTrue(IgnoreCategoryManager.getInstance().getLocalIgnoreCategories().contains("news"));

        server.publish(APushClient.clientId, "fetchHistory");
        DartSide.waitFor(() -> server.requests("fetchHistory").size() == 2, 10_000);
        assertEquals(2, server.requests("fetchHistory").size());

        server.publish(APushClient.clientId, "reportLog");
        // The uploaded log is named clientId + ".txt". It must contain "msgType-value", the
        // dictionary entry saved earlier in this test.
        DartSide.waitFor(() -> !server.uploads.isEmpty(), 10_000);
        JSONObject upload = server.uploads.get(0);
        assertEquals(APushClient.clientId, upload.getString("cid"));
        assertEquals(APushClient.clientId + ".txt", upload.getString("filename"));
        assertTrue(upload.getString("file").contains("msgType-value"));
    }

    /**
     * Builds the host, port and TLS keys that init reads from httpOption. Callers add the
     * certificate keys separately.
     */
    private static Map<String, Object> httpOption(int port, boolean tls) {
        Map<String, Object> http = new HashMap<>();
        http.put("host", "127.0.0.1");
        http.put("port", port);
        http.put("TLS", tls);
        return http;
    }

    private static Map<String, Object> initArgs(Map<String, Object> httpOption) {
        // Starts from AppTest's broker arguments and adds the HTTP option alongside them.
        Map<String, Object> args = initArgs(brokerPort());
        args.put("httpOption", httpOption);
        return args;
    }

    /** One dictionary entry per type, with the value type + "-value". */
    static JSONArray dicts(String... types) {
        // Ids follow argument order from 1. For example, dicts("msgType", "level") gives ids 1 and
        // 2 with values "msgType-value" and "level-value".
        JSONArray dicts = new JSONArray();
        for (int i = 0; i < types.length; i++) {
            JSONObject dict = new JSONObject();
            dict.put("id", i + 1);
            dict.put("name", types[i]);
            dict.put("type", types[i]);
            dict.put("value", types[i] + "-value");
            dict.put("text", types[i]);
            dicts.add(dict);
        }
        return dicts;
    }

    /**
     * Fails unless code is 1. It then casts reply[key] to a list and reads "value" from its first
     * map, so an empty list throws.
     */
    private static Object firstValue(Map<String, Object> reply, String key) {
        assertEquals(1, reply.get("code"));
        return ((Map<?, ?>) ((List<?>) reply.get(key)).get(0)).get("value");
    }
}
