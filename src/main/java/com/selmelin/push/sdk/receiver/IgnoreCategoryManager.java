/*
 * Manages the categories of push messages that the client wants ignored. Add and remove requests
 * go out as setting events on the live connection when it is connected and MQTT-registered, and
 * otherwise wait in UndoRequestQueue. Queries are answered from the local event store once the
 * flag query_ignore_flag is set. Until then they ask the server, over HTTP when an HTTP option is
 * configured or else over the connection, and a successful HTTP answer both sets the flag and
 * copies the categories into the event store. MessageManager reads the same local store through
 * getLocalIgnoreCategories to drop messages.
 */
package com.selmelin.push.sdk.receiver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.api.APushSyncResult;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.util.http.HttpCallback;
import com.selmelin.push.sdk.util.http.HttpResponse;
import com.selmelin.push.sdk.device.IdGenerator;
import com.selmelin.push.sdk.model.APushEvent;
import com.selmelin.push.sdk.model.request.BaseVO;
import com.selmelin.push.sdk.model.request.IgnoreCategoryVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IgnoreCategoryManager extends SettingStore {
    private static IgnoreCategoryManager instance = new IgnoreCategoryManager();
    /**
     * Event store that saveIgnoreCategories writes to and getLocalIgnoreCategories reads from.
     */
    private EventManager eventStore = EventManager.getInstance();

    private IgnoreCategoryManager() {
    }

    public static IgnoreCategoryManager getInstance() {
        return instance;
    }

    /**
     * Fire-and-forget: no result is reported back, and a queued request is sent when
     * UndoRequestQueue.flushPendingRequests runs with a connection.
     */
    public void addIgnoreCategory(String appId, String clientId, String category) {
        IgnoreCategoryVO requestVO = new IgnoreCategoryVO(appId, clientId);
        requestVO.setCategory(category);
        JSONObject request = UndoRequestQueue.buildRequest("addIgnoreCategory", requestVO);
        // Both connection and MQTT registration are required; a client that is connected but not
        // registered still queues the request.
        if (APushClient.isConnected() && RegisterManager.getInstance().isMqttRegistered()) {
            APushClient.connection.sendEvent("system/setting", request);
        } else {
            UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("system/setting", request));
        }
    }

    public void removeIgnoreCategory(String appId, String clientId, String category) {
        IgnoreCategoryVO requestVO = new IgnoreCategoryVO(appId, clientId);
        requestVO.setCategory(category);
        // Same flow as addIgnoreCategory with the event name delIgnoreCategory; the local event
        // store is not changed in this method.
        JSONObject request = UndoRequestQueue.buildRequest("delIgnoreCategory", requestVO);
        if (APushClient.isConnected() && RegisterManager.getInstance().isMqttRegistered()) {
            APushClient.connection.sendEvent("system/setting", request);
        } else {
            UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("system/setting", request));
        }
    }

    /**
     * Delivers the category list through the callback. The HTTP branch always reports onSuccess
     * with code 1, even when the request fails, so callers see an empty list rather than an error.
     */
    public void queryIgnoreCategory(String appId, String clientId, APushAyncCallback callback) {
        try {
            // After one server query has succeeded this flag is true, and every later query is
            // answered from local storage without a network call.
            boolean isQuery = getBoolean("query_ignore_flag");
            if (isQuery) {
                List<String> localRecords = getLocalIgnoreCategories();
                if (callback != null) {
                    callback.onSuccess(1, "", localRecords);
                }
            } else if (APushClient.httpOption != null) {
                requestIgnoreCategories(new HttpCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        Logger.logException(ex);
                        RemoteLogger.log("查询忽略类别异常：" + ex.getMessage());
                        if (callback != null) {
                            // A transport failure is reported as success with an empty list.
                            callback.onSuccess(1, "暂无数据", new ArrayList<>());
                        }
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        // Starts empty so that a parse failure still yields an empty success
                        // result.
                        List<String> queryList = new ArrayList<>();
                        try {
                            queryList = parseIgnoreCategories(response);
                        } catch (Exception e) {
                            Logger.logException(e);
                            RemoteLogger.log("查询忽略类别异常：" + e.getMessage());
                        }
                        if (callback != null) {
                            callback.onSuccess(1, "", queryList);
                        }
                    }
                });
            } else if (APushClient.isConnected()) {
                // The connection reply goes straight to the caller's callback and does not set the
                // flag or touch local storage in this method; with neither HTTP nor a connection,
                // nothing is sent and the callback is not called.
                JSONObject request = UndoRequestQueue.buildRequest("queryIgnoreCategory", new BaseVO(appId, clientId));
                APushClient.connection.sendEventWithCallback("subject/message", request, callback);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            Logger.logException(e);
        }
    }

    /**
     * Blocking form of queryIgnoreCategory: waits up to timeout seconds for the server and returns
     * code 1 with whatever categories arrived, or code -1 if issuing the request throws.
     */
    public APushSyncResult<String> queryIgnoreCategorySync(String appId, String clientId, long timeout) {
        APushSyncResult<String> syncResult = new APushSyncResult<String>(1, "");
        // Synchronized because a callback thread appends to it while this thread may be copying it
        // after a timeout.
        List<String> list = Collections.synchronizedList(new ArrayList<String>());
        try {
            boolean isQuery = getBoolean("query_ignore_flag");
            if (isQuery) {
                List<String> localRecords = getLocalIgnoreCategories();
                list.addAll(localRecords);
            } else {
                // Each callback path counts it down once; when neither HTTP nor a connection is
                // available nothing counts it down, so the wait lasts the full timeout.
                CountDownLatch latch = new CountDownLatch(1);
                if (APushClient.httpOption != null) {
                    requestIgnoreCategories(new HttpCallback() {
                        @Override
                        public void onFailure(Exception ex) {
                            Logger.logException(ex);
                            RemoteLogger.log("查询忽略类别异常：" + ex.getMessage());
                            latch.countDown();
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                            try {
                                List<String> queryList = parseIgnoreCategories(response);
                                list.addAll(queryList);
                            } catch (Exception e) {
                                Logger.logException(e);
                                RemoteLogger.log("查询忽略类别异常：" + e.getMessage());
                            }
                            latch.countDown();
                        }
                    });
                } else if (APushClient.isConnected()) {
                    JSONObject request = UndoRequestQueue.buildRequest("queryIgnoreCategory", new BaseVO(appId, clientId));
                    // Adapts the connection reply into the shared list; a null or empty category
                    // list adds nothing.
                    APushClient.connection.sendEventWithCallback("subject/message", request, new APushAyncCallback<String>() {
                        @Override
                        public void onSuccess(int code, String note, List<String> cates) {
                            if (cates != null && cates.size() > 0) {
                                list.addAll(cates);
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(Throwable exception) {
                            Logger.logException(exception);
                            latch.countDown();
                        }
                    });
                }
                // The await result is not checked; after a timeout the method returns a copy of the
                // list as it stands at that moment.
                latch.await(timeout, TimeUnit.SECONDS);
            }
            // A copy is returned, so additions made by a callback that finishes after the timeout
            // do not change the result.
            syncResult.setRecords(new ArrayList<>(list));
        } catch (Exception e) {
            Logger.logException(e);
            syncResult.setCode(-1);
            syncResult.setNote("查询忽略类别异常");
        }
        return syncResult;
    }

    /**
     * Uses the client's own appKey and clientId, not the caller's arguments, plus a fresh request
     * id, and posts asynchronously; the callback receives the outcome.
     */
    private void requestIgnoreCategories(HttpCallback callback) throws IOException {
        BaseVO requestVO = new BaseVO(APushClient.appKey, APushClient.clientId);
        requestVO.setRequestId(IdGenerator.generate());
        ApiClient.getInstance().postEventAsync("queryIgnoreCategory", requestVO, callback);
    }

    /**
     * Returns an empty list unless the status is 200 and the JSON code is positive. For example, a
     * 200 body with code 1 and records a and b sets the flag, saves a and b locally and returns
     * them; code 1 with no records still sets the flag, so later queries read an empty local list.
     */
    private List<String> parseIgnoreCategories(HttpResponse response) {
        List<String> result = new ArrayList<>();
        if (response != null && response.getStatusCode() == 200) {
            JSONObject jsonObject = JSONObject.parseObject(response.getBody());
            if (jsonObject != null && jsonObject.getIntValue("code") > 0) {
                putBoolean("query_ignore_flag", true);
                JSONArray array = jsonObject.getJSONArray("records");
                if (array != null && array.size() > 0) {
                    IgnoreCategoryManager.getInstance().saveIgnoreCategories(array);
                    for (int i = 0; i < array.size(); i++) {
                        result.add(array.getString(i));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes one ignore event per array entry with status 1 and delByField set to propValue; the
     * update result is only logged.
     */
    public void saveIgnoreCategories(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            String category = array.getString(i);
            APushEvent event = new APushEvent.Builder()
                    .eventType("ignore")
                    .eventName("addIgnoreCategory")
                    .propValue(category)
                    .status("1")
                    .delByField("propValue")
                    .build();
            Logger.log("查询忽略类别成功|保存忽略类别:" + eventStore.updateEvent(event));
        }
    }

    /**
     * Reads back the stored ignore events named addIgnoreCategory and returns their propValue
     * fields; returns an empty list when there are none.
     */
    public List<String> getLocalIgnoreCategories() {
        List<String> categoryList = new ArrayList<>();
        APushEvent event = new APushEvent.Builder()
                .eventType("ignore")
                .eventName("addIgnoreCategory")
                .build();
        List<APushEvent> events = eventStore.queryEvents(event);
        if (events != null && events.size() > 0) {
            for (APushEvent e : events) {
                categoryList.add(e.getPropValue());
            }
        }
        return categoryList;
    }
}
