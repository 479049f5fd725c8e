package com.selmelin.push.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Stand-in for the push server (the maker's server can't be had here). It is an MQTT client of the
 * broker that answers what the SDK publishes on system/setting and subject/message on the
 * requesting client's own topic, and an HTTP server for the SDK's HTTP API mode. It keeps per-client
 * state (registrations, aliases, ignored categories, notice status, read, clicked and acked ids,
 * badge) and the messages it pushed, and every answer is computed from that state. What a server
 * does on its own (push, publish a command, release settings) is a method here.
 */
public class PushServer {

    /** The broker URL, a setting: -Dpush.broker, loopback by default. */
    public static final String BROKER = System.getProperty("push.broker", "tcp://127.0.0.1:1883");

    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    public final Map<String, Set<List<String>>> aliases = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> ignoredCategories = new ConcurrentHashMap<>();
    public final Map<String, String> noticeStatus = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> readIds = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> clickedIds = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> ackedIds = new ConcurrentHashMap<>();
    public final Map<String, Integer> badges = new ConcurrentHashMap<>();
    /** Every request received, MQTT and HTTP alike, as {event, content}. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** Log files uploaded over HTTP: cid, ts, sign, filename and text. */
    public final List<JSONObject> uploads = new CopyOnWriteArrayList<>();

    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private JSONObject settings = new JSONObject();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private MqttClient mqtt;
    private HttpServer http;

    /** Connects to the broker and subscribes to the topics the SDK publishes on. */
    public PushServer start() throws Exception {
        mqtt = new MqttClient(BROKER, "push-server-" + UUID.randomUUID(), new MemoryPersistence());
        mqtt.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                final JSONObject request = JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8));
                // Answers are published off the client's callback thread.
                worker.execute(() -> handle(request));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        mqtt.connect(options);
        mqtt.subscribe(new String[]{"system/setting", "subject/message"}, new int[]{2, 2});
        return this;
    }

    /** Serves the HTTP API on loopback at port (0 picks one); over HTTPS when ssl is given. */
    public int startHttp(int port, SSLContext ssl) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (ssl == null) {
            http = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
                @Override
                public void configure(HttpsParameters params) {
                    // Asks for a client certificate and takes connections without one too.
                    SSLParameters parameters = ssl.getDefaultSSLParameters();
                    parameters.setWantClientAuth(true);
                    params.setSSLParameters(parameters);
                }
            });
            http = https;
        }
        http.createContext("/livepush/app/api/common", exchange -> {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Keeps who asked: the cid header and, over HTTPS, the client certificate's subject.
            request.put("cid", exchange.getRequestHeaders().getFirst("cid"));
            if (exchange instanceof HttpsExchange) {
                try {
                    request.put("peer", ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName());
                } catch (SSLPeerUnverifiedException e) {
                    // None was presented.
                }
            }
            answerHttp(exchange, onHttp(request));
        });
        http.createContext("/livepush/app/api/log/upload", exchange -> {
            uploads.add(parseMultipart(exchange));
            answerHttp(exchange, result(1, "上传成功"));
        });
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() throws Exception {
        if (http != null) {
            http.stop(0);
        }
        worker.shutdownNow();
        if (mqtt.isConnected()) {
            mqtt.disconnect();
        }
        mqtt.close();
    }

    /**
     * Pushes a message (event "push" or "innerPush"): to clientId when given, else to the clients
     * bound to aliasType/alias when given, else to all on message/broadcast. extras gets messageId
     * and pushTime unless it has them, and the alias it was sent to. Returns the messageId.
     */
    public String push(String event, String clientId, String aliasType, String alias, String title, String content, JSONObject extras) throws Exception {
        JSONObject ext = extras == null ? new JSONObject() : extras;
        ext.putIfAbsent("messageId", UUID.randomUUID().toString().replace("-", ""));
        ext.putIfAbsent("pushTime", System.currentTimeMillis());
        if (alias != null) {
            ext.put("aliasType", aliasType);
            ext.put("alias", alias);
        }
        JSONObject body = new JSONObject();
        body.put("title", title);
        body.put("content", content);
        body.put("extras", ext);
        JSONObject stored = new JSONObject();
        stored.put("clientId", clientId);
        stored.put("body", body);
        messages.add(stored);
        JSONObject message = new JSONObject();
        message.put("event", event);
        message.put("content", body);
        if (clientId != null) {
            send(clientId, message);
        } else if (alias != null) {
            for (Map.Entry<String, Set<List<String>>> bound : aliases.entrySet()) {
                if (bound.getValue().contains(List.of(aliasType, alias))) {
                    send(bound.getKey(), message);
                }
            }
        } else {
            send("message/broadcast", message);
        }
        return ext.getString("messageId");
    }

    /** Publishes a server command (event "publish" with content.action) to a client, or all. */
    public void publish(String clientId, String action) throws Exception {
        JSONObject content = new JSONObject();
        content.put("action", action);
        JSONObject message = new JSONObject();
        message.put("event", "publish");
        message.put("content", content);
        send(clientId == null ? "subject/apush" : clientId, message);
    }

    /** Releases dictionaries and SDK settings to a client, or all; fetchSetting answers them too. */
    public void releaseSetting(String clientId, long releaseTime, JSONArray dictArr, JSONArray settingArr) throws Exception {
        settings = new JSONObject();
        settings.put("code", 1);
        settings.put("note", "");
        settings.put("releaseTime", releaseTime);
        settings.put("dictArr", dictArr);
        settings.put("settingArr", settingArr);
        JSONObject message = (JSONObject) settings.clone();
        message.put("event", "releaseSetting");
        send(clientId == null ? "subject/apush" : clientId, message);
    }

    /** The requests received with this event. */
    public List<JSONObject> requests(String event) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : requests) {
            if (event.equals(request.getString("event"))) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(JSONObject request) {
        try {
            requests.add(request);
            String event = request.getString("event");
            JSONObject content = request.getJSONObject("content");
            String clientId = content.getString("mqttClientId");
            switch (event) {
                case "batchOperation":
                    for (String part : new String[]{"register", "alias", "ignoreCategory"}) {
                        JSONArray entries = content.getJSONArray(part);
                        for (int i = 0; entries != null && i < entries.size(); i++) {
                            handle(entries.getJSONObject(i));
                        }
                    }
                    break;
                case "queryAlias":
                    answer(clientId, "queryAlias", content, aliasRecords(clientId));
                    break;
                case "queryIgnoreCategory":
                    answer(clientId, "queryIgnoreCategory", content, new JSONArray(new ArrayList<>(set(ignoredCategories, clientId))));
                    break;
                case "fetchAll":
                    JSONObject all = new JSONObject();
                    all.put("event", "fetchAll");
                    JSONArray records = records(clientId, null);
                    long timeLine = content.getLongValue("timeLine");
                    JSONArray newer = new JSONArray();
                    for (int i = 0; i < records.size(); i++) {
                        long pushTime = records.getJSONObject(i).getLongValue("pushTime");
                        if (pushTime > timeLine) {
                            newer.add(records.getJSONObject(i));
                            timeLine = Math.max(timeLine, pushTime);
                        }
                    }
                    all.put("timeLine", timeLine);
                    all.put("records", newer);
                    send(clientId, all);
                    break;
                case "fetchHistory":
                    JSONObject history = fetchHistory(clientId, content);
                    history.put("event", "fetchHistory");
                    send(clientId, history);
                    break;
                case "ack":
                    set(ackedIds, clientId).add(content.getString("messageId"));
                    break;
                case "status":
                case "reportLog":
                    break;
                default:
                    reply(clientId, event, content);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Applies a system/setting request and answers it with a reply event. */
    private void reply(String clientId, String event, JSONObject content) throws Exception {
        int code = 1;
        String note = "操作成功";
        switch (event) {
            case "register":
                String channel = content.getString("tokenChannel");
                String token = "mqtt".equals(channel) ? clientId
                        : content.getString(content.containsKey("token") ? "token" : "thirdToken");
                Map<String, String> tokens = registrations.computeIfAbsent(clientId, k -> new ConcurrentHashMap<>());
                content.put("isRegistered", token != null && token.equals(tokens.put(channel, token)));
                break;
            case "bindAlias":
                content.put("isBind", !set(aliases, clientId).add(List.of(content.getString("aliasType"), content.getString("alias"))));
                break;
            case "unBindAlias":
                set(aliases, clientId).removeIf(bound -> bound.get(0).equals(content.getString("aliasType")));
                break;
            case "addIgnoreCategory":
                set(ignoredCategories, clientId).add(content.getString("category"));
                break;
            case "delIgnoreCategory":
                set(ignoredCategories, clientId).remove(content.getString("category"));
                break;
            case "notice":
                content.put("isSetting", content.getString("allowed").equals(noticeStatus.put(clientId, content.getString("allowed"))));
                break;
            case "readed":
                set(readIds, clientId).addAll(List.of(content.getString("messageId").split(",")));
                break;
            case "readDetail":
                set(clickedIds, clientId).add(content.getString("messageId"));
                break;
            case "clearBadge":
                badges.put(clientId, 0);
                content.put("badge", 0);
                break;
            case "reduceBadge":
                int badge = Math.max(0, badges.getOrDefault(clientId, unread(clientId)) - content.getIntValue("reduceBadge"));
                badges.put(clientId, badge);
                content.put("badge", badge);
                break;
            case "update":
                break;
            default:
                code = -1;
                note = "未知事件" + event;
                break;
        }
        content.put("code", code);
        content.put("note", note);
        content.put("eventName", event);
        JSONObject message = new JSONObject();
        message.put("event", "reply");
        message.put("content", content);
        send(clientId, message);
    }

    private JSONObject onHttp(JSONObject request) {
        requests.add(request);
        JSONObject content = request.getJSONObject("content");
        String clientId = content.getString("mqttClientId");
        switch (request.getString("event")) {
            case "fetchSetting":
                return settings.isEmpty() ? result(-1, "暂无配置") : settings;
            case "queryIgnoreCategory":
                JSONObject ignored = result(1, "");
                ignored.put("records", new ArrayList<>(set(ignoredCategories, clientId)));
                return ignored;
            case "fetchHistory":
                return fetchHistory(clientId, content);
            case "status":
                return result(1, "");
            default:
                return result(-1, "未知事件" + request.getString("event"));
        }
    }

    private JSONObject fetchHistory(String clientId, JSONObject content) {
        JSONArray alias = content.getJSONArray("alias");
        JSONObject history = result(1, "");
        history.put("alias", alias == null ? new JSONArray() : alias);
        history.put("records", records(clientId, alias == null || alias.isEmpty() ? null : alias));
        return history;
    }

    /**
     * The messages pushed to this client, to its aliases or to all, in the shape the SDK stores;
     * with onlyAliases, those pushed to the given {aliasType, aliasValue} pairs.
     */
    private JSONArray records(String clientId, JSONArray onlyAliases) {
        Set<List<String>> wanted = new LinkedHashSet<>();
        if (onlyAliases != null) {
            for (int i = 0; i < onlyAliases.size(); i++) {
                JSONObject alias = onlyAliases.getJSONObject(i);
                wanted.add(List.of(alias.getString("aliasType"), alias.getString("aliasValue")));
            }
        }
        JSONArray records = new JSONArray();
        for (JSONObject stored : messages) {
            JSONObject body = stored.getJSONObject("body");
            JSONObject extras = body.getJSONObject("extras");
            List<String> alias = extras.containsKey("alias") ? List.of(extras.getString("aliasType"), extras.getString("alias")) : null;
            boolean match = onlyAliases != null ? wanted.contains(alias)
                    : clientId.equals(stored.getString("clientId"))
                    || (alias != null && set(aliases, clientId).contains(alias))
                    || (alias == null && stored.getString("clientId") == null);
            if (match) {
                String messageId = extras.getString("messageId");
                JSONObject record = new JSONObject();
                record.put("messageId", messageId);
                record.put("category", extras.getString("category"));
                record.put("title", body.getString("title"));
                record.put("content", body.getString("content"));
                record.put("extras", extras);
                record.put("pushTime", extras.getLongValue("pushTime"));
                record.put("alias", alias == null ? "" : alias.get(1));
                record.put("aliasType", alias == null ? "" : alias.get(0));
                record.put("isRead", set(readIds, clientId).contains(messageId) ? 1 : 0);
                record.put("isClick", set(clickedIds, clientId).contains(messageId) ? 1 : 0);
                record.put("isAck", set(ackedIds, clientId).contains(messageId));
                records.add(record);
            }
        }
        return records;
    }

    private int unread(String clientId) {
        JSONArray records = records(clientId, null);
        int unread = 0;
        for (int i = 0; i < records.size(); i++) {
            unread += records.getJSONObject(i).getIntValue("isRead") == 0 ? 1 : 0;
        }
        return unread;
    }

    private JSONArray aliasRecords(String clientId) {
        JSONArray records = new JSONArray();
        for (List<String> alias : set(aliases, clientId)) {
            JSONObject record = new JSONObject();
            record.put("aliasType", alias.get(0));
            record.put("alias", alias.get(1));
            records.add(record);
        }
        return records;
    }

    private void answer(String clientId, String event, JSONObject content, JSONArray records) throws Exception {
        JSONObject message = result(1, "");
        message.put("event", event);
        message.put("requestId", content.getString("requestId"));
        message.put("records", records);
        send(clientId, message);
    }

    private static JSONObject result(int code, String note) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("note", note);
        return result;
    }

    private static <T> Set<T> set(Map<String, Set<T>> map, String clientId) {
        return map.computeIfAbsent(clientId, k -> ConcurrentHashMap.newKeySet());
    }

    private void send(String topic, JSONObject message) throws Exception {
        mqtt.publish(topic, JSON.toJSONString(message).getBytes(StandardCharsets.UTF_8), 2, false);
    }

    private static void answerHttp(HttpExchange exchange, JSONObject body) throws java.io.IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads a multipart/form-data body: its text fields, and the file's name and text. */
    private static JSONObject parseMultipart(HttpExchange exchange) throws java.io.IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject upload = new JSONObject();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                upload.put("filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            }
            upload.put(name, value);
        }
        return upload;
    }
}
