package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.dispatch.PushEventSender;
import com.selmelin.push.sdk.receiver.AliasService;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** J7-J13 through the channel, the stand-in server and mosquitto. */
public class ChannelJobsTest extends AppTest {

    private static final Map<String, Object> ALICE = Map.of("aliasType", "user", "alias", "alice");

    @Test
    public void bindAndUnbindAlias() {
        connect();
        assertEquals(-1, dart.call("bindAlias", Map.of("aliasType", "user", "alias", "")).get("code"));

        assertEquals(1, dart.call("bindAlias", ALICE).get("code"));
        assertEquals("bindAlias", dart.event("ApexPushAlias").get("eventName"));
        assertTrue(server.aliases.get(APushClient.clientId).contains(List.of("user", "alice")));
        assertTrue(AliasService.getInstance().isAliasBound("user", "alice"));

        dart.events.clear();
        assertEquals(1, dart.call("bindAlias", ALICE).get("code"));
        dart.event("ApexPushAlias");
        assertEquals(1, server.requests("bindAlias").size());

        dart.events.clear();
        assertEquals(1, dart.call("unBindAlias", ALICE).get("code"));
        assertEquals("unBindAlias", dart.event("ApexPushAlias").get("eventName"));
        assertTrue(server.aliases.get(APushClient.clientId).isEmpty());
        assertFalse(AliasService.getInstance().isAliasBound("user", "alice"));
    }

    @Test
    public void fetchAliasesFromTheServerOnceThenLocally() {
        connect();
        dart.call("bindAlias", ALICE);
        dart.event("ApexPushAlias");

        Map<String, Object> async = dart.call("fetchAsyncAlias", null);
        assertEquals(List.of(Map.of("aliasType", "user", "alias", "alice")), async.get("aliasArray"));

        server.aliases.get(APushClient.clientId).add(List.of("user", "bob"));
        Map<String, Object> sync = dart.call("fetchSyncAlias", 5);
        assertEquals(async.get("aliasArray"), sync.get("aliasArray"));
        assertEquals(1, server.requests("queryAlias").size());
    }

    @Test
    public void ignoreCategoriesAreKeptByTheServer() {
        connect();
        assertEquals(-1, dart.call("addIgnoreCategory", "").get("code"));

        assertEquals(1, dart.call("addIgnoreCategory", "sports").get("code"));
        dart.event("ApexPushIgnoreCategory");
        assertEquals(List.of("sports"), dart.call("fetchAsyncIgnoreCategorys", null).get("ignoreCategoryArray"));

        dart.events.clear();
        assertEquals(1, dart.call("removeIgnoreCategory", "sports").get("code"));
        dart.event("ApexPushIgnoreCategory");
        assertTrue(server.ignoredCategories.get(APushClient.clientId).isEmpty());
        assertEquals(List.of(), dart.call("fetchSyncIgnoreCategorys", 5).get("ignoreCategoryArray"));
    }

    @Test
    public void categoryListsComeFromReleasedDictionaries() throws Exception {
        connect();
        Map<String, Object> none = dart.call("fetchAsyncCategoryList", List.of("msgType"));
        assertEquals(-1, none.get("code"));
        assertEquals(List.of(), none.get("categoryDataDictionaryArray"));

        server.releaseSetting(APushClient.clientId, 100, JSON.parseArray("[{\"id\":1,\"type\":\"msgType\",\"value\":\"b\",\"sort\":2},"
                + "{\"id\":2,\"type\":\"msgType\",\"value\":\"a\",\"sort\":1},{\"id\":3,\"type\":\"other\",\"value\":\"c\",\"sort\":0}]"), new JSONArray());
        DartSide.waitFor(() -> APushClient.prefs.getLong("dict_update_time") == 100, 10_000);

        Map<String, Object> async = dart.call("fetchAsyncCategoryList", List.of("msgType"));
        assertEquals(1, async.get("code"));
        List<?> dicts = (List<?>) async.get("categoryDataDictionaryArray");
        assertEquals("a", ((Map<?, ?>) dicts.get(0)).get("value"));
        assertEquals("b", ((Map<?, ?>) dicts.get(1)).get("value"));
        Map<String, Object> sync = dart.call("fetchSyncCategoryList", Map.of("categorys", List.of("msgType"), "timeout", 5));
        assertEquals(dicts, sync.get("categoryDataDictionaryArray"));
    }

    @Test
    public void badgeRequestsReachTheServer() throws Exception {
        connect();
        server.push("push", APushClient.clientId, null, null, "t", "c", null);
        server.push("push", APushClient.clientId, null, null, "t", "c", null);

        assertEquals(1, dart.call("reduceBadge", 1).get("code"));
        assertEquals("reduceBadge", dart.event("ApexPushReduceBadge").get("eventName"));
        assertEquals(1, (int) server.badges.get(APushClient.clientId));

        assertEquals(1, dart.call("clearBadge", null).get("code"));
        assertEquals("clearBadge", dart.event("ApexPushClearBadge").get("eventName"));
        assertEquals(0, (int) server.badges.get(APushClient.clientId));
    }

    @Test
    public void tokensReceivedAreReturnedAndRegistered() {
        connect();
        assertEquals("", dart.call("getToken", null).get("token"));

        PushEventSender.sendTokenWithChannel("JPUSH", "reg-1", true);

        assertEquals("reg-1", dart.event("ApexPushReceiveThirdToken").get("threeToken"));
        assertEquals("reg-1", dart.call("getToken", null).get("threeToken"));
        DartSide.waitFor(() -> "reg-1".equals(server.registrations.get(APushClient.clientId).get("JPUSH")), 10_000);
        assertEquals("reg-1", server.registrations.get(APushClient.clientId).get("JPUSH"));
        assertEquals(1, dart.call("bindDeviceToken", null).get("code"));
    }
}
