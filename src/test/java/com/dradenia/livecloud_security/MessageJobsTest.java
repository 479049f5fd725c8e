/*
 * Exercises the plugin's calls on stored messages after the server has pushed some. These cover
 * the reject-notice setting, read reports, listing, acking and deleting by id or category, the
 * MQTT client id, and the notification the app was opened from. Each test connects first. The push
 * helper waits until Dart has seen a message's id, so later calls find that message stored.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** J14-J20 with messages the stand-in server pushed first. */
public class MessageJobsTest extends AppTest {

    @Override
    protected Intent launchIntent() {
        // The extras string is JSON carrying messageId n1, which didReceiveRemoteMessage reports
        // back in the last test.
        return new Intent(Intent.ACTION_MAIN).putExtra("title", "Opened").putExtra("content", "from a notification")
                .putExtra("extras", "{\"messageId\":\"n1\",\"category\":\"news\"}");
    }

    /**
     * A null aliasType targets this client by id; otherwise the message goes only to the alias.
     * The wait skips events without extras and matches the returned messageId.
     */
    private String push(String aliasType, String alias, String category) throws Exception {
        JSONObject extras = new JSONObject();
        extras.put("category", category);
        String id = server.push("push", aliasType == null ? APushClient.clientId : null, aliasType, alias, "t", "c", extras);
        DartSide.waitFor(() -> dart.events.stream().anyMatch(e -> e.get("extras") != null && id.equals(((Map<?, ?>) e.get("extras")).get("messageId"))), 10_000);
        return id;
    }

    @Test
    public void rejectNoticeIsSetOnceOnTheServer() {
        connect();
        // An empty value is refused with -1 and sends nothing to the server.
        assertEquals(-1, dart.call("rejectNotice", "").get("code"));

        assertEquals(1, dart.call("rejectNotice", "0").get("code"));
        Map<String, Object> notice = dart.event("ApexPushRejectNotice");
        assertEquals("0", notice.get("allowed"));
        // The first setting reports isSetting "false". Repeating the same value reports "true" and
        // sends no second notice request.
        assertEquals("false", notice.get("isSetting"));
        assertEquals("0", server.noticeStatus.get(APushClient.clientId));
        assertEquals("0", dart.call("rejectNoticeStatus", null).get("status"));

        // Cleared so event() finds the repeat's notice rather than the first one.
        dart.events.clear();
        dart.call("rejectNotice", "0");
        assertEquals("true", dart.event("ApexPushRejectNotice").get("isSetting"));
        assertEquals(1, server.requests("notice").size());
    }

    @Test
    public void readDetailIsReportedOnceAndRefusedForUnknownIds() throws Exception {
        connect();
        String id = push(null, null, "news");
        // An empty id is refused with -1 before any report is made.
        assertEquals(-1, dart.call("readDetail", "").get("code"));

        assertEquals(1, dart.call("readDetail", id).get("code"));
        assertEquals(1, dart.event("ApexPushReadDetail").get("code"));
        assertTrue(server.clickedIds.get(APushClient.clientId).contains(id));
        // Once read, the message no longer appears in the unclicked page that starts at offset 1.
        assertEquals(List.of(), dart.call("fetchUnclickMessageList", Map.of("offset", 1, "pageSize", 10)).get("messageArray"));

        dart.events.clear();
        // A second read of the same id still raises the event but does not post readDetail again.
        dart.call("readDetail", id);
        dart.event("ApexPushReadDetail");
        assertEquals(1, server.requests("readDetail").size());
        dart.events.clear();
        dart.call("readDetail", "unknown");
        // An unknown id is refused in the event, not in the call's reply.
        assertEquals(-1, dart.event("ApexPushReadDetail").get("code"));
    }

    @Test
    public void storedMessagesAreListedAckedAndDeleted() throws Exception {
        connect();
        // Bound first so that the alias-targeted push to alice is delivered.
        dart.call("bindAlias", Map.of("aliasType", "user", "alias", "alice"));
        dart.event("ApexPushAlias");
        String first = push(null, null, "news");
        String second = push("user", "alice", "news");
        String third = push(null, null, "sports");
        // An empty id list is refused with -1.
        assertEquals(-1, dart.call("ackReadMessages", List.of()).get("code"));

        List<?> categories = (List<?>) dart.call("fetchMessageCategoryList", null).get("messageCategoryArray");
        // Two categories: news from first and second, sports from third.
        assertEquals(2, categories.size());
        List<?> news = (List<?>) dart.call("fetchMessageList", Map.of("categories", List.of("news"), "offset", 1, "limit", 10)).get("messageArray");
        // Newest first, so second is listed before first.
        assertEquals(List.of(second, first), List.of(((Map<?, ?>) news.get(0)).get("messageId"), ((Map<?, ?>) news.get(1)).get("messageId")));
        assertEquals(3, ((List<?>) dart.call("fetchUnclickMessageList", Map.of("offset", 1, "pageSize", 10)).get("messageArray")).size());

        assertEquals(1, dart.call("ackReadMessages", List.of(third)).get("code"));
        // Acking news marks first and second, count 2. Together with third, that makes the 3 read
        // ids awaited on the server.
        assertEquals(2, dart.call("ackReadMessagesByCategory", List.of("news")).get("count"));
        DartSide.waitFor(() -> server.readIds.getOrDefault(APushClient.clientId, Set.of()).size() == 3, 10_000);
        assertEquals(Set.of(first, second, third), server.readIds.get(APushClient.clientId));

        assertEquals(1, dart.call("deleteMessage", List.of(third)).get("code"));
        assertEquals(2, dart.call("deleteMessageByCategories", List.of("news")).get("count"));
        // After deleting third and both news messages, no category is left.
        assertEquals(List.of(), dart.call("fetchMessageCategoryList", null).get("messageCategoryArray"));
    }

    @Test
    public void mqttClientIdAndTheOpeningNotificationReachDart() {
        connect();
        assertEquals(APushClient.clientId, dart.call("getMqttClientId", null).get("mqttClientId"));

        assertEquals(1, dart.call("didReceiveRemoteMessage", null).get("code"));
        Map<String, Object> remote = dart.event("ApexPushReceiveRemoteMessage");
        assertEquals("Opened", remote.get("title"));
        assertEquals("n1", ((Map<?, ?>) remote.get("extras")).get("messageId"));
    }
}
