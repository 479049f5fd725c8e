/*
 * Checks the rules of the SDK's local stores directly, with no broker: alias bind replies,
 * dictionary and setting updates, fetched and saved messages, category counts and dictionary
 * ordering. store() resets the static preferences and client id on APushClient and clears the
 * database before each test, so no rows carry over between tests. The bind and save helpers build
 * the JSON a server reply or message would hold and hand it to BindAliasHandler and MessageDao, so
 * each alias or message takes one line to set up.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushDict;
import com.selmelin.push.sdk.api.APushMessage;
import com.selmelin.push.sdk.api.APushMessageCategory;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.DatabaseHelper;
import com.selmelin.push.sdk.common.SharedPreferencesHelper;
import com.selmelin.push.sdk.core.command.response.handler.BindAliasHandler;
import com.selmelin.push.sdk.database2.DictionaryDao;
import com.selmelin.push.sdk.database2.MessageDao;
import com.selmelin.push.sdk.receiver.AliasService;
import com.selmelin.push.sdk.receiver.IgnoreCategoryManager;
import com.selmelin.push.sdk.receiver.MessageManager;
import com.selmelin.push.sdk.receiver.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules of the local stores the alias, category, dictionary and message jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    /**
     * The preferences and client id are static on APushClient, so they are reset here before every
     * test; clearAll empties the tables so rows saved by an earlier test cannot change the counts
     * asserted later.
     */
    @Before
    public void store() {
        APushClient.prefs = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "APush");
        APushClient.clientId = "ONLINE_test";
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        DatabaseHelper.clearAll();
    }

    /**
     * Feeds BindAliasHandler a reply with the given result code and a body built by string
     * concatenation, so the arguments must not contain quotes.
     */
    private static void bind(String aliasType, String alias, boolean isBind, int code) throws Exception {
        new BindAliasHandler().handle(code, "", JSON.parseObject(
                "{\"aliasType\":\"" + aliasType + "\",\"alias\":\"" + alias + "\",\"isBind\":" + isBind + "}"));
    }

    /**
     * Saves one message with a fixed title; userId is the alias it is addressed to, and the tests
     * below use an empty userId for a broadcast.
     */
    private static void save(String messageId, String category, String userId, long pushTime) {
        new MessageDao().saveMessages(JSON.parseArray("[{\"messageId\":\"" + messageId + "\",\"category\":\"" + category
                + "\",\"userId\":\"" + userId + "\",\"pushTime\":" + pushTime + ",\"title\":\"t\"}]"));
    }

    @Test
    public void bindReplyStoresTheAliasOnlyWhenNewlyBound() throws Exception {
        // Code 1 with isBind false is the only case expected to store the alias; isBind true and
        // code -1 both leave it unstored, as the asserts below require.
        bind("user", "alice", false, 1);
        bind("user", "bob", true, 1);
        bind("group", "red", false, -1);

        assertTrue(AliasService.getInstance().isAliasBound("user", "alice"));
        assertFalse(AliasService.getInstance().isAliasBound("user", "bob"));
        assertFalse(AliasService.getInstance().isAliasBound("group", "red"));
    }

    @Test
    public void settingsUpdateDictionariesOnlyWhenNewerButFullLoadsAlways() {
        SettingManager settings = SettingManager.getInstance();
        settings.updateSettings(JSON.parseObject("{\"releaseTime\":100,\"dictArr\":[{\"type\":\"t\",\"value\":\"a\"}],"
                + "\"settingArr\":[{\"propKey\":\"k\",\"propValue\":\"7\"}]}"), true);
        // Same releaseTime 100 as the first update, so dictionary value a is expected to stay; the
        // empty settingArr also leaves k at 7.
        settings.updateSettings(JSON.parseObject("{\"releaseTime\":100,\"dictArr\":[{\"type\":\"t\",\"value\":\"b\"}],\"settingArr\":[]}"), true);
        assertEquals("a", new DictionaryDao().queryDictionaries(new String[]{"t"}).get(0).getValue());
        assertEquals(7, settings.getSettingValue("k"));

        // With false the update is applied even though 50 is older than 100: c replaces a and
        // dict_update_time drops to 50 instead of keeping the larger value.
        settings.updateSettings(JSON.parseObject("{\"releaseTime\":50,\"dictArr\":[{\"type\":\"t\",\"value\":\"c\"}]}"), false);
        assertEquals("c", new DictionaryDao().queryDictionaries(new String[]{"t"}).get(0).getValue());
        assertEquals(50, APushClient.prefs.getLong("dict_update_time"));
    }

    @Test
    public void fetchedMessagesMapServerFlagsAndSkipIgnoredCategories() {
        // sports is ignored before the fetch, so m2 is dropped and only m1 is stored.
        IgnoreCategoryManager.getInstance().saveIgnoreCategories(JSON.parseArray("[\"sports\"]"));
        MessageManager.getInstance().saveFetchedMessages(JSON.parseObject("{\"records\":["
                + "{\"messageId\":\"m1\",\"category\":\"news\",\"alias\":\"\",\"isRead\":1,\"isClick\":0,\"isAck\":true},"
                + "{\"messageId\":\"m2\",\"category\":\"sports\",\"alias\":\"\"}]}"));

        // isRead 1 maps to readStatus 1, and isClick 0 maps to readDetail 0.
        List<APushMessage> messages = new MessageDao().pageMessagesByCategories(new String[]{"news", "sports"}, 1, 10);
        assertEquals(1, messages.size());
        assertEquals(1, messages.get(0).getReadStatus());
        assertEquals(0, messages.get(0).getReadDetail());
    }

    @Test
    public void messageQueriesFollowBoundAliasesAndPages() throws Exception {
        // Only alice is bound, so bob's b1 stays out of the queries; the visible news and notice
        // rows are all (pushTime 4), a2 (2) and a1 (1).
        bind("user", "alice", false, 1);
        save("a1", "news", "alice", 1);
        save("a2", "news", "alice", 2);
        save("b1", "news", "bob", 3);
        save("all", "notice", "", 4);
        MessageDao dao = new MessageDao();

        // Pages count from 1: page 2 of size 2 skips the two newest visible rows, all and a2,
        // leaving a1, which matches newest-first order by pushTime.
        List<APushMessage> page2 = dao.pageMessagesByCategories(new String[]{"news", "notice"}, 2, 2);
        assertEquals(1, page2.size());
        assertEquals("a1", page2.get(0).getMessageId());
        // Without a category filter the same three rows are seen: a1, a2 and the broadcast.
        assertEquals(3, dao.pageMessages(1, 10).size());

        List<APushMessageCategory> categories = dao.listCategories();
        assertEquals(2, categories.size());
        // The order of categories is not asserted, so news is picked by name.
        APushMessageCategory news = categories.get(0).getCategory().equals("news") ? categories.get(0) : categories.get(1);
        assertEquals(2, news.getTotalCount());
        // Both of alice's news rows are unread, and the latest message is a2, the one with the
        // larger pushTime.
        assertEquals(2, news.getUnreadCount());
        assertEquals("a2", news.getLatestMessage().getMessageId());
    }

    @Test
    public void aFailedSaveLeavesTheStoreUsable() {
        MessageDao dao = new MessageDao();

        // A non-object element makes the save return false; the next save must still succeed, so
        // the failed one must not leave the store unusable.
        assertFalse(dao.saveMessages(JSON.parseArray("[1]")));
        assertTrue(dao.saveMessages(JSON.parseArray("[{\"messageId\":\"m1\",\"category\":\"news\",\"pushTime\":1}]")));
        assertEquals("m1", dao.findMessage("m1").getMessageId());
    }

    @Test
    public void categoryReadAndDeleteCountBoundAliasesAndBroadcasts() throws Exception {
        bind("user", "alice", false, 1);
        save("a1", "news", "alice", 1);
        save("b1", "news", "bob", 2);
        save("all", "news", "", 3);
        MessageDao dao = new MessageDao();

        // Marks a1 and the broadcast as read, 2 rows, and skips bob's b1; a second pass finds
        // nothing unread and returns 0, while an empty category array returns -1 rather than 0.
        assertEquals(2, dao.markCategoriesRead(new String[]{"news"}));
        assertEquals(0, dao.markCategoriesRead(new String[]{"news"}));
        assertEquals(-1, dao.markCategoriesRead(new String[0]));
        // Deletes the same two rows and leaves b1, which findMessage still returns.
        assertEquals(2, dao.deleteByCategories(new String[]{"news"}));
        assertEquals("b1", dao.findMessage("b1").getMessageId());
    }

    @Test
    public void dictionariesSortByTypeAndSortAndPageByInsertion() {
        // Rows are inserted in id order 1, 2, 3 with types b, a, a and sorts 1, 2, 1.
        new DictionaryDao().replaceDictionaries(JSON.parseArray("[{\"id\":1,\"type\":\"b\",\"value\":\"1\",\"sort\":1},"
                + "{\"id\":2,\"type\":\"a\",\"value\":\"2\",\"sort\":2},{\"id\":3,\"type\":\"a\",\"value\":\"3\",\"sort\":1}]"));
        DictionaryDao dao = new DictionaryDao();

        // A null type filter returns every row ordered by type and then sort: a/1 (id 3), a/2 (id
        // 2), b/1 (id 1).
        List<APushDict> sorted = dao.queryDictionaries(null);
        assertEquals(List.of(3, 2, 1), List.of(sorted.get(0).getId(), sorted.get(1).getId(), sorted.get(2).getId()));
        // The test's name says pages follow insertion order; for arguments 2 and 1 over type a the
        // first row returned is id 3.
        assertEquals(3, dao.queryDictionaryPage(2, 1, new String[]{"a"}).get(0).getId());
        // Counting uses the same filter: two rows of type a, and null counts every row.
        assertEquals(2, dao.countDictionaries(new String[]{"a"}));
        assertEquals(3, dao.countDictionaries(null));
    }
}
