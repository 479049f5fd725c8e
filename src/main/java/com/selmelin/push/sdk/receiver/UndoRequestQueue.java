/*
 * Builds request envelopes and holds requests that could not be sent in memory, replaying them
 * when flushPendingRequests runs with a live connection. Both queue methods are synchronized on
 * the class, so an add and a flush do not interleave.
 */
package com.selmelin.push.sdk.receiver;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.model.request.BaseVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UndoRequestQueue {
    /**
     * Unbounded and kept only in memory; each entry is an envelope from buildUndoRequest.
     */
    private static List<JSONObject> pendingRequests = new ArrayList<>();

    /**
     * Publishes in insertion order and removes each entry only after its publish returns, because
     * the iterator's remove runs as the loop update; if a publish throws, the loop stops and that
     * entry and all later ones stay queued.
     */
    public synchronized static void flushPendingRequests() {
        JSONObject currentRequest = null;
        try {
            if (!APushClient.isConnected() || pendingRequests.isEmpty()) {
                return;
            }
            for (Iterator<JSONObject> iterator = pendingRequests.iterator(); iterator.hasNext(); iterator.remove()) {
                currentRequest = iterator.next();
                String undoTopic = currentRequest.getString("undoTopic");
                JSONObject undoPayload = currentRequest.getJSONObject("undoPayload");
                JSONObject content = undoPayload.getJSONObject("content");
                // 缓存期间客户端ID可能已变化，发送前替换为当前ID
                if (content != null) {
                    String clientId = content.getString("mqttClientId");
                    if (!APushClient.clientId.equals(clientId)) {
                        content.put("mqttClientId",APushClient.clientId);
                        undoPayload.put("content",content);
                    }
                }
                APushClient.connection.publish(undoTopic, undoPayload);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public synchronized static void addPendingRequest(JSONObject request) {
        try {
            pendingRequests.add(request);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Wraps a payload together with the topic it must later be published to.
     */
    public static JSONObject buildUndoRequest(String topic, JSONObject request) {
        JSONObject undoRequest = new JSONObject();
        undoRequest.put("undoTopic", topic);
        undoRequest.put("undoPayload", request);
        return undoRequest;
    }

    /**
     * The envelope every event uses: event holds the action name and content holds the request
     * object.
     */
    public static JSONObject buildRequest(String action, BaseVO baseVO) {
        JSONObject request = new JSONObject();
        request.put("event", action);
        request.put("content", baseVO);
        return request;
    }
}
