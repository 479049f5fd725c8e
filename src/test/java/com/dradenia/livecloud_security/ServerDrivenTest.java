/*
 * Checks what the client does on its own when the server pushes messages, releases settings and
 * sends commands. Results are verified through Dart events, the local ApexPushMessage table,
 * prefs, and what the server recorded. stored counts rows by messageId, so 1 means the message was
 * kept and 0 means it was dropped. Most tests connect and bind alias alice first, so
 * alias-targeted pushes apply to this client.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.server.PushServer;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** J21-J24: what the server pushes, releases and commands. */
public class ServerDrivenTest extends AppTest {

    private static long stored(String messageId) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(), "ApexPushMessage", "messageId = ?", new String[]{messageId});
    }

    private static JSONObject extras(String category) {
        JSONObject extras = new JSONObject();
        extras.put("category", category);
        return extras;
    }

    @Test
    public void pushedMessagesAreStoredAckedAndSentToDart() throws Exception {
        connect();
        dart.call("bindAlias", Map.of("aliasType", "user", "alias", "alice"));
        dart.event("ApexPushAlias");
        // Ignoring sports governs the "Ball" message further down.
        dart.call("addIgnoreCategory", "sports");
        dart.event("ApexPushIgnoreCategory");

        // Addressed by clientId; its event reports channel MQTT, and the server records an ack for
        // the id.
        String direct = server.push("push", APushClient.clientId, null, null, "Hi", "direct", extras("news"));
        Map<String, Object> message = dart.event("ApexPushReceiveMessage");
        assertEquals("Hi", message.get("title"));
        assertEquals("direct", message.get("content"));
        assertEquals("MQTT", message.get("channel"));
        assertEquals(direct, ((Map<?, ?>) message.get("extras")).get("messageId"));
        // Waits for the ack entry to exist before checking that it contains this id.
        DartSide.waitFor(() -> server.ackedIds.get(APushClient.clientId) != null, 10_000);
        assertTrue(server.ackedIds.get(APushClient.clientId).contains(direct));
        assertEquals(1, stored(direct));

        // innerPush to the bound alias raises the reissue event instead of ApexPushReceiveMessage.
        String reissued = server.push("innerPush", null, "user", "alice", "Again", "alias", extras("news"));
        assertEquals("Again", dart.event("ApexPushEXReceiveReissueMessage").get("title"));
        String broadcast = server.push("push", null, null, null, "All", "broadcast", extras("news"));
        // The broadcast has no event name of its own to wait for, so the test matches on the title
        // "All".
        DartSide.waitFor(() -> dart.events.stream().anyMatch(e -> "All".equals(e.get("title"))), 10_000);
        assertEquals(1, stored(reissued));
        assertEquals(1, stored(broadcast));

        // Cleared so that the size check counts only the next two pushes.
        dart.events.clear();
        String notBound = server.push("push", APushClient.clientId, "user", "bob", "Bob", "not bound", extras("news"));
        String ignored = server.push("push", APushClient.clientId, null, null, "Ball", "ignored", extras("sports"));
        // Traced: the bob message is stored but raises no event, while the sports message "Ball"
        // reaches Dart but is not stored. That leaves exactly one event.
        DartSide.waitFor(() -> stored(notBound) == 1 && dart.events.stream().anyMatch(e -> "Ball".equals(e.get("title"))), 10_000);
        assertEquals(1, stored(notBound));
        assertEquals(1, dart.events.size());
        assertEquals(0, stored(ignored));
    }

    @Test
    public void historyAndFetchAllAnswersAreStored() throws Exception {
        // Both are pushed before connecting: one broadcast and one for alias bob, which is not yet
        // bound.
        String before = server.push("push", null, null, null, "Old", "sent before connecting", extras("news"));
        JSONObject bobsExtras = extras("news");
        String bobs = server.push("push", null, "user", "bob", "Bob", "sent before binding", bobsExtras);

        connect();
        // The history fetch on connect is what stores "before".
        dart.event("ApexPushHistoryMessage");
        DartSide.waitFor(() -> stored(before) == 1, 10_000);
        assertEquals(1, stored(before));

        dart.call("bindAlias", Map.of("aliasType", "user", "alias", "bob"));
        // Binding bob is what fetches bob's earlier message.
        DartSide.waitFor(() -> stored(bobs) == 1, 10_000);
        assertEquals(1, stored(bobs));

        // The table is emptied and both timestamps are set to 1, so the reconnect must fetch
        // everything again. That takes exactly one fetchAll request.
        DatabaseHelper.getDatabase().delete("ApexPushMessage", null, null);
        APushClient.prefs.put("pollMessageTimestamp", 1L);
        APushClient.prefs.put("timeLine", 1L);
        dart.call("disconnect", null);
        dart.event("ApexPushConnectClosed");
        dart.events.clear();
        dart.call("connect", null);
        DartSide.waitFor(() -> stored(before) == 1 && stored(bobs) == 1, 10_000);
        assertEquals(1, stored(bobs));
        assertEquals(1, server.requests("fetchAll").size());
        // server.push wrote pushTime into bobsExtras, and the client's timeLine ends at that same
        // value.
        assertEquals(bobsExtras.getLongValue("pushTime"), APushClient.prefs.getLong("timeLine"));
    }

    @Test
    public void releasedSettingsAreSavedWhenNewerAndUsed() throws Exception {
        connect();
        // Sets the async request expiry to 1 second, which is why the unanswered call below
        // returns within 10 s.
        JSONArray timeout = JSON.parseArray("[{\"propKey\":\"sdk.request.async.expired.time.seconds\",\"propValue\":\"1\"}]");
        server.releaseSetting(APushClient.clientId, 200, JSON.parseArray("[{\"id\":1,\"type\":\"msgType\",\"value\":\"new\"}]"), timeout);
        // Version 200 is saved as dict_update_time.
        DartSide.waitFor(() -> APushClient.prefs.getLong("dict_update_time") == 200, 10_000);
        server.releaseSetting(APushClient.clientId, 100, JSON.parseArray("[{\"id\":2,\"type\":\"msgType\",\"value\":\"old\"}]"), new JSONArray());
        // The condition is never true, so this just runs the looper for 1 s, letting the older
        // version 100 be handled and rejected.
        DartSide.waitFor(() -> false, 1000);

        List<?> dicts = (List<?>) dart.call("fetchAsyncCategoryList", List.of("msgType")).get("categoryDataDictionaryArray");
        assertEquals(1, dicts.size());
        // Only the version-200 entry "new" remains; "old" was never saved.
        assertEquals("new", ((Map<?, ?>) dicts.get(0)).get("value"));

        server.stop();
        long start = System.currentTimeMillis();
        Map<String, Object> unanswered = dart.call("fetchAsyncAlias", null);
        assertEquals(-1, unanswered.get("code"));
        assertTrue(System.currentTimeMillis() - start < 10_000);
        // The field is reassigned to a fresh running server after this stop.
        server = new PushServer().start();
    }

    @Test
    public void serverCommandsRun() throws Exception {
        connect();
        dart.call("bindAlias", Map.of("aliasType", "user", "alias", "alice"));
        dart.event("ApexPushAlias");
        String id = server.push("push", APushClient.clientId, null, null, "t", "c", extras("news"));
        dart.event("ApexPushReceiveMessage");

        server.publish(APushClient.clientId, "checkStatus");
        DartSide.waitFor(() -> !server.requests("status").isEmpty(), 10_000);
        assertEquals(1, server.requests("status").get(0).getJSONObject("content").getIntValue("conn"));

        // The server's aliases are cleared so that only the reRegistration command can restore
        // alice's binding.
        server.aliases.clear();
        server.publish(APushClient.clientId, "reRegistration");
        DartSide.waitFor(() -> server.aliases.containsKey(APushClient.clientId), 10_000);
        assertTrue(server.aliases.get(APushClient.clientId).contains(List.of("user", "alice")));

        server.publish(APushClient.clientId, "reportLog");
        // The reported log must mention the id of the message received earlier.
        DartSide.waitFor(() -> server.requests("reportLog").stream().anyMatch(r -> r.toJSONString().contains(id)), 10_000);
        assertTrue(server.requests("reportLog").stream().anyMatch(r -> r.toJSONString().contains(id)));

    }
}
