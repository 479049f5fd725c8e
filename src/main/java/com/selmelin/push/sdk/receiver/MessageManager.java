/*
 * Coordinates the local message database with the push server. Incoming and fetched messages are
 * checked against the locally stored ignore categories before saving. Read, ack and detail-read
 * states are written locally and then reported as events, sent on the live connection or queued in
 * UndoRequestQueue when offline. The pref timeLine marks the push time from which pullMessages
 * asks the server for messages, pollMessagesIfDue triggers that pull at a configurable interval,
 * and fetchHistory requests older messages. Read acknowledgements persist in the pref
 * ack_message_ids under ackLock and are resent in batches.
 */
package com.selmelin.push.sdk.receiver;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushMessage;
import com.selmelin.push.sdk.api.APushMessageCategory;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.dispatch.HandlerFactory;
import com.selmelin.push.sdk.dispatch.MessageHandler;
import com.selmelin.push.sdk.dispatch.PushEventSender;
import com.selmelin.push.sdk.database2.MessageDao;
import com.selmelin.push.sdk.util.http.HttpCallback;
import com.selmelin.push.sdk.util.http.HttpResponse;
import com.selmelin.push.sdk.device.IdGenerator;
import com.selmelin.push.sdk.model.MessageLogger;
import com.selmelin.push.sdk.model.request.FetchHistoryVO;
import com.selmelin.push.sdk.model.request.FetchMessageVO;
import com.selmelin.push.sdk.model.request.MessageReadVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class MessageManager {
    private static MessageManager instance = new MessageManager();
    /**
     * Serialises the read-modify-write of the ack_message_ids pref between reportReadMessageIds
     * and removeAckedMessageIds.
     */
    private static ReentrantLock ackLock = new ReentrantLock();
    private MessageDao messageStore = new MessageDao();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return instance;
    }

    /**
     * Raises timeLine to the newest stored push time and never lowers it; it runs before deletions
     * so the pull start point keeps the time of messages about to be removed. For example, a max
     * push time of 1500 with timeLine 1200 stores 1500, while an empty table (0) changes nothing.
     */
    private void syncTimeLine() {
        long maxPushTimestamp = messageStore.findMaxPushTime();
        long timeLine = APushClient.prefs.getLong("timeLine");
        if (maxPushTimestamp > 0 && maxPushTimestamp > timeLine) {
            APushClient.prefs.put("timeLine", maxPushTimestamp);
        }
    }

    public List<APushMessage> queryMessages(String[] categories, int page, int rows) {
        return messageStore.pageMessagesByCategories(categories, page, rows);
    }

    public List<APushMessageCategory> queryMessageCategories() {
        return messageStore.listCategories();
    }

    /**
     * Marks the ids read locally first and reports them only if the database update returns true.
     */
    public boolean ackMessages(String appKey, String clientId, String[] ids) {
        boolean result = messageStore.markMessagesRead(ids);
        if (result) {
            reportReadMessageIds(appKey, clientId, ids);
        }
        return result;
    }

    public List<MessageLogger> queryMessageLogs(long date, int page, int rows) {
        return messageStore.pageLoggers(date, page, rows);
    }

    /**
     * Returns -1 for null or empty categories, else the count from markCategoriesRead. The message
     * ids are collected before marking, and reported only when that count is positive.
     */
    public int ackAndCountMessages(String appKey, String clientId, String[] categories) {
        if (categories == null || categories.length == 0) {
            return -1;
        }
        int result = -1;
        String[] messageIds = messageStore.findMessageIdsByCategories(categories);
        result = messageStore.markCategoriesRead(categories);
        if (result > 0) {
            reportReadMessageIds(appKey, clientId, messageIds);
        }
        return result;
    }

    /**
     * Merges the given ids into the persisted ack set and then reports the whole set, not just the
     * new ids, so ids from earlier calls are sent again until removeAckedMessageIds drops them.
     */
    public void reportReadMessageIds(String appKey, String clientId, String[] messageIds) {
        try {
            ackLock.lock();
            Set<String> ackIds = new HashSet<>();
            Set<String> alreadySet = APushClient.prefs.getStringSet("ack_message_ids");
            if (alreadySet != null && alreadySet.size() > 0) {
                ackIds.addAll(alreadySet);
            }
            if (messageIds != null && messageIds.length > 0) {
                for (String messageId : messageIds) {
                    if (!ackIds.contains(messageId)) {
                        ackIds.add(messageId);
                    }
                }
            }
            // Saved before publishing, so the merged ids are kept even if a publish below throws
            // and ends the loop.
            APushClient.prefs.putStringSet("ack_message_ids", ackIds);
            // 已读ID按每批最多20个、逗号分隔上报
            List<String> idList = new ArrayList<>();
            // Counts ids consumed so far; when it reaches the set size, the final partial batch is
            // sent. With 45 ids, batches of 20, 20 and 5 go out; an empty set sends nothing.
            int index = 1;
            Iterator<String> iterator = ackIds.iterator();
            while (iterator.hasNext()) {
                String ackId = iterator.next();
                idList.add(ackId);
                if (idList.size() >= 20 || index == ackIds.size()) {
                    // Joins the batch with commas and no trailing comma, so ids a, b and c become
                    // a,b,c.
                    String ids = "";
                    for (int i = 0; i < idList.size(); i++) {
                        if (i == idList.size() - 1) {
                            ids += idList.get(i);
                        } else {
                            ids += idList.get(i) + ",";
                        }
                    }
                    MessageReadVO messageReadVO = new MessageReadVO(appKey, clientId);
                    messageReadVO.setMessageId(ids);
                    JSONObject request = UndoRequestQueue.buildRequest("readed", messageReadVO);
                    // Each batch is one readed event on system/setting; the list is cleared for
                    // the next batch.
                    APushClient.connection.publish("system/setting", request);
                    idList.clear();
                }
                index++;
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            ackLock.unlock();
        }
    }

    /**
     * Drops the given ids from the persisted ack set so reportReadMessageIds stops resending them;
     * null or empty input leaves the pref untouched.
     */
    public void removeAckedMessageIds(String[] messageIds) {
        try {
            ackLock.lock();
            if (messageIds != null && messageIds.length != 0) {
                Set<String> ackIds = new HashSet<>();
                Set<String> alreadySet = APushClient.prefs.getStringSet("ack_message_ids");
                if (alreadySet != null) {
                    ackIds.addAll(alreadySet);
                }
                for (String messageId : messageIds) {
                    if (ackIds.contains(messageId)) {
                        ackIds.remove(messageId);
                    }
                }
                APushClient.prefs.putStringSet("ack_message_ids", ackIds);
            }
        } finally {
            ackLock.unlock();
        }
    }

    public boolean removeMessages(String[] messageIds) {
        // timeLine is synced first, while the rows still exist.
        syncTimeLine();
        return messageStore.deleteMessages(messageIds);
    }

    /**
     * Returns false for a null message or an ignored category; otherwise stores the single message
     * and returns the store's result.
     */
    public boolean saveReceivedMessage(JSONObject message) {
        if (message != null) {
            List<String> categoryList = IgnoreCategoryManager.getInstance().getLocalIgnoreCategories();
            String category = message.getString("category");
            String messageId = message.getString("messageId");
            // Messages without a category are always kept.
            boolean keep = shouldSaveMessage(category, messageId, categoryList);
            if (keep) {
                JSONArray messages = new JSONArray();
                messages.add(message);
                return messageStore.saveMessages(messages);
            }
        }
        return false;
    }

    /**
     * If the message is absent locally, a readDetail reply with code -1 is sent; if it is already
     * detail-read, a normal reply is sent; only otherwise is a readDetail event sent, or queued
     * while disconnected. Unlike pullMessages, only the connection is checked, not MQTT
     * registration.
     */
    public void reportReadDetail(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        APushMessage message = messageStore.findMessage(messageId);
        if (message == null) {
            JSONObject content = new JSONObject();
            content.put("messageId", messageId);
            content.put("appId", APushClient.appKey);
            content.put("mqttClientId", APushClient.clientId);
            PushEventSender.sendReplyWithCode(content, "readDetail", -1, "阅读详情已更新");
            return;
        }
        if (message.getReadDetail() == 1) {
            JSONObject content = new JSONObject();
            content.put("messageId", messageId);
            content.put("appId", APushClient.appKey);
            content.put("mqttClientId", APushClient.clientId);
            PushEventSender.sendReply(content, "readDetail", "阅读详情已更新");
            return;
        }
        MessageReadVO messageState = new MessageReadVO(APushClient.appKey, APushClient.clientId);
        messageState.setMessageId(messageId);
        JSONObject request = UndoRequestQueue.buildRequest("readDetail", messageState);
        if (APushClient.isConnected()) {
            APushClient.connection.sendEvent("system/setting", request);
        } else {
            UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("system/setting", request));
        }
    }

    /**
     * The first call only records the current time; later calls pull once the interval has passed,
     * restarting the interval before pulling. A setting of 3600 seconds gives 3,600,000 ms; zero
     * or a negative value falls back to 24 hours, 86,400,000 ms.
     */
    public void pollMessagesIfDue() {
        long pollTimestamp = APushClient.prefs.getLong("pollMessageTimestamp");
        if (pollTimestamp > 0) {
            long passTime = System.currentTimeMillis() - pollTimestamp;
            SettingManager settingManager = SettingManager.getInstance();
            long fetchMsgSeconds = settingManager.getSettingValue("sdk.message.fetch.interval.time.seconds");
            long intervalMillis = fetchMsgSeconds > 0 ? (fetchMsgSeconds * 1000) : 24 * 60 * 60 * 1000;
            if (passTime >= intervalMillis) {
                APushClient.prefs.put("pollMessageTimestamp", System.currentTimeMillis());
                pullMessages();
            }
        } else {
            APushClient.prefs.put("pollMessageTimestamp", System.currentTimeMillis());
        }
        // Seeds timeLine on first use so pullMessages has a start time.
        long timeLine = APushClient.prefs.getLong("timeLine");
        if (timeLine <= 0) { // timeLine未设置时设为当前时间戳
            APushClient.prefs.put("timeLine", System.currentTimeMillis());
        }
    }

    /**
     * Local only; nothing is sent to the server here, and a null or empty id is ignored.
     */
    public void updateReadDetail(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        int ret = messageStore.markDetailRead(messageId);
        Logger.log("阅读详情更新结果：" + (ret > 0));
    }

    /**
     * Returns the count from deleteByCategories after syncing timeLine, as removeMessages does.
     */
    public int removeMessagesByCategories(String[] categories) {
        syncTimeLine();
        return messageStore.deleteByCategories(categories);
    }

    /**
     * Asks the server for messages from timeLine onward, or from now if it is unset. Needs both a
     * connection and MQTT registration; otherwise the fetchAll request is queued.
     */
    public void pullMessages() {
        long timestamp = APushClient.prefs.getLong("timeLine");
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
        FetchMessageVO vo = new FetchMessageVO(APushClient.appKey, APushClient.clientId, timestamp);
        JSONObject request = UndoRequestQueue.buildRequest("fetchAll", vo);
        if (APushClient.isConnected() && RegisterManager.getInstance().isMqttRegistered()) {
            APushClient.connection.sendEvent("subject/message", request);
        } else {
            UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("subject/message", request));
        }
    }

    /**
     * Keeps records whose category is not ignored and rewrites server fields in place into the
     * stored form: alias to userId (empty string when missing), isRead 1 to ackRead 1, isClick 1
     * to readDetail 1 and isAck true to ack 1, with the other values becoming 0. The kept records
     * are saved in one call, even if every record was filtered out; with no records, nothing is
     * saved.
     */
    public void saveFetchedMessages(JSONObject message) {
        JSONArray records = message.getJSONArray("records");
        JSONArray filterDbMessages = new JSONArray();
        if (records != null && records.size() > 0) {
            List<String> categoryList = IgnoreCategoryManager.getInstance().getLocalIgnoreCategories();
            for (int i = 0; i < records.size(); i++) {
                JSONObject it = records.getJSONObject(i);
                String category = it.getString("category");
                String messageId = it.getString("messageId");
                boolean keep = shouldSaveMessage(category, messageId, categoryList);
                if (keep) {
                    String userId = it.getString("alias");
                    int isClick = it.getIntValue("isClick");
                    int isRead = it.getIntValue("isRead");
                    boolean serviceAck = it.getBooleanValue("isAck");
                    int newAck = serviceAck ? 1 : 0;

                    if (TextUtils.isEmpty(userId)) {
                        it.put("userId", "");
                    } else {
                        it.put("userId", userId);
                    }
                    if (isRead == 1) {
                        it.put("ackRead", 1);
                    } else {
                        it.put("ackRead", 0);
                    }
                    if (isClick == 1) {
                        it.put("readDetail", 1);
                    } else {
                        it.put("readDetail", 0);
                    }
                    it.put("ack", newAck);
                    filterDbMessages.add(it);
                }
            }
            boolean result = messageStore.saveMessages(filterDbMessages);
            Logger.log("SDK保存服务拉取消息到本地结果：" + result);
        }
    }

    /**
     * Compares the category exactly, case-sensitively, against each ignored one; a null or empty
     * category is always kept, and each drop is logged locally and remotely.
     */
    private boolean shouldSaveMessage(String category, String messageId, List<String> categoryList) {
        if (!TextUtils.isEmpty(category)) {
            for (String ignored : categoryList) {
                if (category.equals(ignored)) {
                    String logstr = "消息忽略-忽略类别：" + category + "|消息ID:" + messageId;
                    Logger.log(logstr);
                    RemoteLogger.log(logstr);
                    return false;
                }
            }
        }
        return true;
    }

    public List<APushMessage> queryMessagesByPage(int page, int rows) {
        return messageStore.pageMessages(page, rows);
    }

    /**
     * With no alias type or value, history is requested only until one HTTP request succeeds, as
     * tracked by the apush_fetch_history pref; if either is given, a one-entry alias list is sent
     * every time. HTTP is used when an HTTP option is set; otherwise the request is published when
     * connected, or dropped with a log line when not.
     */
    public void fetchHistory(String aliasType, String aliasValue) {
        try {
            final List<Map<String, String>> alias = new ArrayList<>();
            if (TextUtils.isEmpty(aliasType) && TextUtils.isEmpty(aliasValue)) { // 未指定别名时，已成功拉取过则不再请求
                boolean fetch_history = APushClient.prefs.getBoolean("apush_fetch_history", false);
                if (fetch_history) {
                    return;
                }
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("aliasType", aliasType);
                map.put("aliasValue", aliasValue);
                alias.add(map);
            }
            FetchHistoryVO vo = new FetchHistoryVO(APushClient.appKey, APushClient.clientId);
            vo.setRequestId(IdGenerator.generate());
            vo.setAlias(alias);
            if (APushClient.httpOption != null) {
                ApiClient.getInstance().postEventAsync("fetchHistory", vo,new HttpCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        RemoteLogger.log("历史消息查询异常：" + e.getMessage());
                        Logger.logException(e);
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        try {
                            if (response != null && response.getStatusCode() == 200) {
                                JSONObject jsonObject = JSONObject.parseObject(response.getBody());
                                if (jsonObject != null && jsonObject.getIntValue("code") > 0) {
                                    // Only the no-alias request sets the flag, so alias-specific
                                    // fetches never block the default one.
                                    if (alias.isEmpty()) {
                                        APushClient.prefs.put("apush_fetch_history", true);
                                    }
                                    // The body is handed to the fetchHistory handler from
                                    // HandlerFactory; if none is returned, the reply is dropped.
                                    MessageHandler handler = HandlerFactory.createHandler("fetchHistory");
                                    if (handler != null) {
                                        handler.handle(jsonObject);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            RemoteLogger.log("历史消息查询异常：" + e.getMessage());
                            Logger.logException(e);
                        }
                    }
                });
                return;
            }
            // This path publishes without waiting for a reply and does not set
            // apush_fetch_history.
            if (APushClient.isConnected()) {
                JSONObject request = UndoRequestQueue.buildRequest("fetchHistory", vo);
                APushClient.connection.publish("subject/message", request);
            } else {
                Logger.log("查询历史消息失败:EMQX服务未连接");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sets the local ack to 1 before notifying the server, so local state is updated even when the
     * event is only queued.
     */
    public void ackMessage(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        messageStore.updateAck(messageId, 1);
        MessageReadVO messageReadVO = new MessageReadVO(APushClient.appKey, APushClient.clientId);
        messageReadVO.setMessageId(messageId);
        JSONObject request = UndoRequestQueue.buildRequest("ack", messageReadVO);
        if (APushClient.isConnected()) {
            APushClient.connection.sendEvent("subject/message", request);
        } else {
            UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("subject/message", request));
        }
    }


}
