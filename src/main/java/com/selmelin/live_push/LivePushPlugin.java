/*
 * Bridges a Flutter app to the push SDK on Android. Dart calls arrive on the "live_push" method
 * channel, and SDK events leave on the "live_push_event" event channel. Each method call runs on a
 * background thread pool: its name is turned into a command class, which is built by reflection,
 * given the shared SDK handle, options, token, context and result, and then executed. Commands
 * that return options or a token replace the plugin's copies, and returned options also register
 * this plugin as the SDK's event callback. Incoming SDK intents are flattened into a map keyed by
 * "clientEvent" and posted to the Dart listener on the UI thread.
 */
package com.selmelin.live_push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.live_push.command.AbstractLivePushMethod;
import com.selmelin.live_push.model.LivePushOptions;
import com.selmelin.live_push.model.LivePushToken;
import com.selmelin.live_push.utils.UIThread;
import com.selmelin.push.sdk.api.ApushApi;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.api.IApushEventCallback;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LivePushPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, IApushEventCallback, ActivityAware {

    private static final String EVENT_NAME = "APushCallbackMessage";

    /**
     * Event names sent to Dart under the clientEvent key. Each is chosen by one SDK action in
     * onReceive, except that the alias name and the ignore-category name each cover two actions.
     */
    private static final String ApexPushConnecting = "ApexPushConnecting";
    private static final String ApexPushConnectError = "ApexPushConnectError";
    private static final String ApexPushConnectClosed = "ApexPushConnectClosed";
    private static final String ApexPushConnected = "ApexPushConnected";
    private static final String ApexPushReceiveMessage = "ApexPushReceiveMessage";
    private static final String ApexPushReceiveToken = "ApexPushReceiveToken";
    private static final String ApexPushReceiveThirdToken = "ApexPushReceiveThirdToken";
    private static final String ApexPushHistoryMessage = "ApexPushHistoryMessage";
    private static final String ApexPushReceiveRemoteMessage = "ApexPushReceiveRemoteMessage";
    private static final String ApexPushSubscribeTopic = "ApexPushSubscribeTopic";
    private static final String ApexPushAlias = "ApexPushAlias";
    private static final String ApexPushRegisterDevice = "ApexPushRegisterDevice";
    private static final String ApexPushReduceBadge = "ApexPushReduceBadge";
    private static final String ApexPushClearBadge = "ApexPushClearBadge";
    private static final String ApexPushOtherError = "ApexPushOtherError";
    private static final String ApexPushIgnoreCategory = "ApexPushIgnoreCategory";
    private static final String ApexPushRejectNotice = "ApexPushRejectNotice";
    // 收到补发消息
    private static final String ApexPushEXReceiveReissueMessage = "ApexPushEXReceiveReissueMessage";
    // 已读上报
    private static final String ApexPushReadDetail = "ApexPushReadDetail";

    /**
     * Key present in every event map that onReceive builds for a known action; its value tells
     * Dart which event arrived.
     */
    private static final String ApexPushEventKey = "clientEvent";

    private MethodChannel channel;
    private EventChannel eventChannel;
    private Context context;
    /**
     * These fields are read and replaced from pool threads and from the SDK callback thread, hence
     * volatile. api is null before engine attach and after engine detach, and commands then
     * receive null.
     */
    private volatile ApushApi api;
    private volatile LivePushOptions pushOptions;
    /**
     * Starts as an empty token so commands get an object from the first call. onReceive updates
     * this object in place, while a command that returns a token swaps in a new one.
     */
    private volatile LivePushToken pushToken = new LivePushToken();

    /**
     * Set while Dart listens on the event channel and cleared on cancel; events that arrive with
     * no listener are dropped.
     */
    private EventChannel.EventSink eventSink;

    /**
     * Maps a Dart method name to the subpackage holding its command class; filled once in
     * initPackages at engine attach.
     */
    private Map<String, String> packageMap = new HashMap<>();

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // The activity serves as the context. Commands that run before an activity attaches, or
        // after it detaches, receive a null context.
        this.context = binding.getActivity();
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "live_push");
        channel.setMethodCallHandler(this);
        eventChannel = new EventChannel(binding.getBinaryMessenger(), "live_push_event");
        eventChannel.setStreamHandler(streamHandler);
        // 初始化 android 端中间件配置
        api = ApushApi.getInstance();
        initPackages();
    }

    private EventChannel.StreamHandler streamHandler = new EventChannel.StreamHandler() {
        @Override
        public void onListen(Object arguments, EventChannel.EventSink eventSink) {
            LivePushPlugin.this.eventSink = eventSink;
        }

        @Override
        public void onCancel(Object o) {
            LivePushPlugin.this.eventSink = null;
        }
    };

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Each call gets its own task on the shared pool, so the platform thread is not blocked
        // and several commands may run at once; the command itself answers through result.
        new AsyncMethodTask(call, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // Tear-down order: callback delivery is removed first, then the connection is closed, then
        // resources are freed. Clearing api makes any later task receive null.
        if (api != null) {
            //消息callback 接受清空
            api.unRegisterPushCallback();
            //断开与服务器连接
            api.mqttCloseConnect();
            //資源釋放
            api.destory();
            api = null;
        }
    }

    /**
     * Resolves one method call to a command object and runs it off the main thread, then folds any
     * returned options or token back into the plugin.
     */
    private class AsyncMethodTask extends AsyncTask<Void, Void, Void> {

        private MethodCall call;
        private MethodChannel.Result result;

        public AsyncMethodTask(MethodCall call, MethodChannel.Result result) {
            this.call = call;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Builds the command class name from the subpackage and the capitalised method,
                // e.g. "getToken" resolves to
                // com.selmelin.live_push.command.token.LivePushGetToken. A method missing from
                // packageMap yields the package "null", so it falls into the
                // ClassNotFoundException reply.
                Class<?> c = Class.forName("com.selmelin.live_push.command." + packageMap.get(call.method) + ".LivePush" + capitalize(call.method));
                if (c != null) {
                    // The command class needs an accessible no-argument constructor;
                    // IllegalAccessException and InstantiationException are only logged.
                    AbstractLivePushMethod m = (AbstractLivePushMethod) c.newInstance();
                    // Everything the command needs is injected before execute, including the
                    // result it replies on and this plugin itself.
                    m.setArguments(call.arguments);
                    m.setPushOptions(pushOptions);
                    m.setPushToken(pushToken);
                    m.setResult(result);
                    m.setApi(api);
                    m.setMethod(call.method);
                    m.setContext(context);
                    m.setPlugin(LivePushPlugin.this);
                    Object commandResult = m.execute();
                    // A returned options object becomes the new configuration and registers this
                    // plugin for SDK events. A returned token replaces the stored one, and any
                    // other return value is ignored.
                    if (commandResult instanceof LivePushOptions) {
                        pushOptions = (LivePushOptions) commandResult;
                        if (api != null) {
                            api.registerPushCallback(LivePushPlugin.this);
                        }
                    } else if (commandResult instanceof LivePushToken) {
                        pushToken = (LivePushToken) commandResult;
                    }
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", -1);
                    map.put("note", "未实现该方法" + call.method);
                    result.success(map);
                }
            } catch (ClassNotFoundException e) {
                // An unknown method is answered as a success map with code -1 and a note naming
                // the method, not as a channel error.
                Map<String, Object> map = new HashMap<>();
                map.put("code", -1);
                map.put("note", "未实现该方法" + call.method);
                result.success(map);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Converts one SDK event intent into a map for Dart. The payload comes from the entity extra
     * when present, otherwise from plain code and note extras. The intent action selects the
     * clientEvent value and which extra fields are added.
     */
    @Override
    public void onReceive(Intent eventIntent) {
        if (eventIntent != null) {
            String eventAction = eventIntent.getAction();
            Bundle bundle = eventIntent.getExtras();
            ApushEntity apushEntity = (ApushEntity) bundle.get(CALLBACK_PARAMS_KEY);
            int code = 0;
            String note = "";
            String channel = "";
            String content = "";
            int badge = 0;
            String token = "";
            String host = "";
            final Map<String, Object> writableMap = new HashMap<>();
            if (apushEntity != null) {
                code = apushEntity.getCode();
                note = apushEntity.getNote() != null ? apushEntity.getNote() : "";
                channel = apushEntity.getChannel();
                token = apushEntity.getToken();
                host = apushEntity.getParams() != null ? apushEntity.getParams().getString("currentUrl") : "";
            } else {
                code = bundle.getInt("code");
                note = bundle.getString("note", null) != null ? bundle.getString("note", null) : "";
            }
            // code is forced to 1 whenever note is empty. For example, entity code 0 with a null
            // note gives code 1 and note "". Only a non-empty note lets the real code through.
            writableMap.put("code", TextUtils.isEmpty(note) ? 1 : code);
            writableMap.put("note", note);
            switch (eventAction) {
                case Connecting:
                    writableMap.put(ApexPushEventKey, ApexPushConnecting);
                    break;
                case ConnectError:
                    // host holds the params' currentUrl and is split at the last colon, so
                    // "h:9000" gives host "h" and port "9000". A value with no colon keeps the
                    // whole string as host and port "0". Without an entity, host stays empty and
                    // neither key is sent.
                    if (!TextUtils.isEmpty(host)) {
                        int index = host.lastIndexOf(":");
                        if (index != -1) {
                            writableMap.put("host", host.substring(0, index));
                            writableMap.put("port", host.substring(index + 1));
                        } else {
                            writableMap.put("host", host);
                            writableMap.put("port", "0");
                        }
                    }
                    writableMap.put(ApexPushEventKey, ApexPushConnectError);
                    break;
                case Connected:
                    if (!TextUtils.isEmpty(host)) {
                        int index = host.lastIndexOf(":");
                        if (index != -1) {
                            writableMap.put("host", host.substring(0, index));
                            writableMap.put("port", host.substring(index + 1));
                        } else {
                            writableMap.put("host", host);
                            writableMap.put("port", "0");
                        }
                    }
                    writableMap.put(ApexPushEventKey, ApexPushConnected);
                    break;
                case ConnectClosed:
                    if (!TextUtils.isEmpty(host)) {
                        int index = host.lastIndexOf(":");
                        if (index != -1) {
                            writableMap.put("host", host.substring(0, index));
                            writableMap.put("port", host.substring(index + 1));
                        } else {
                            writableMap.put("host", host);
                            writableMap.put("port", "0");
                        }
                    }
                    writableMap.put(ApexPushEventKey, ApexPushConnectClosed);
                    break;
                case ReceiveMessage:
                    // Foreground message, so appActive is true. badge is never assigned in this
                    // method, so it is always sent as 0.
                    String title = apushEntity.getTitle();
                    content = apushEntity.getContent();
                    writableMap.put("channel", channel);
                    writableMap.put("title", title);
                    writableMap.put("content", content);
                    writableMap.put("appActive", true);
                    writableMap.put("badge", badge);
                    writableMap.put("extras", apushEntity.getExtras());
                    writableMap.put(ApexPushEventKey, ApexPushReceiveMessage);
                    break;
                case HistoryMessage:
                    writableMap.put(ApexPushEventKey, ApexPushHistoryMessage);
                    break;
                case ReceiveToken:
                    // The shared token object is updated in place, so later commands see the token
                    // the SDK issued.
                    pushToken.setToken(token);
                    writableMap.put("token", token);
                    writableMap.put(ApexPushEventKey, ApexPushReceiveToken);
                    break;
                case ReceiveThirdToken:
                    // The third-party token is stored as threeToken and sent to Dart under that
                    // same key.
                    pushToken.setThreeToken(token);
                    writableMap.put("threeToken", token);
                    writableMap.put(ApexPushEventKey, ApexPushReceiveThirdToken);
                    break;
                case ReceiveRemoteMessage:
                    title = apushEntity.getTitle();
                    content = apushEntity.getContent();
                    writableMap.put("channel", channel);
                    writableMap.put("title", title);
                    writableMap.put("content", content);
                    // Remote messages carry the same fields as foreground ones, but with appActive
                    // false.
                    writableMap.put("appActive", false);
                    writableMap.put("badge", badge);
                    writableMap.put("extras", apushEntity.getExtras());
                    writableMap.put(ApexPushEventKey, ApexPushReceiveRemoteMessage);
                    break;
                case SubscribeTopic:
                    //主题订阅
                    writableMap.put(ApexPushEventKey, ApexPushSubscribeTopic);
                    break;
                case RegisterDevice:
                    // These actions add only the SDK's MQTT event name on top of code and note.
                    writableMap.put("eventName", apushEntity.getMqttEventName());
                    writableMap.put(ApexPushEventKey, ApexPushRegisterDevice);
                    break;
                case ReduceBadge:
                    writableMap.put("eventName", apushEntity.getMqttEventName());
                    writableMap.put(ApexPushEventKey, ApexPushReduceBadge);
                    break;
                case ClearBadge:
                    writableMap.put("eventName", apushEntity.getMqttEventName());
                    writableMap.put(ApexPushEventKey, ApexPushClearBadge);
                    break;
                case Alias:
                case DeleteAlias:
                    // 更新别名
                    writableMap.put("eventName", apushEntity.getMqttEventName());
                    writableMap.put(ApexPushEventKey, ApexPushAlias);
                    break;
                case OtherError:
                    writableMap.put(ApexPushEventKey, ApexPushOtherError);
                    break;
                case IgnoreCategoryAdd:
                case IgnoreCategoryRemove:
                    writableMap.put(ApexPushEventKey, ApexPushIgnoreCategory);
                    break;
                case RejectNotice:
                    // 拒绝通知
                    String contentJson = apushEntity.getContent();
                    // Each top-level JSON field is copied as a string, with null becoming "".
                    // Because this runs after code and note are set, a field with either name
                    // overwrites them. Content that fails to parse is logged, and the event is
                    // still sent.
                    if(!TextUtils.isEmpty(contentJson)) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(contentJson);
                            Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
                            if (entrySet != null && !entrySet.isEmpty()) {
                                for (Map.Entry<String, Object> entry: entrySet) {
                                    Object value = entry.getValue();
                                    if (value != null) {
                                        writableMap.put(entry.getKey(), value.toString());
                                    } else {
                                        writableMap.put(entry.getKey(), "");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    writableMap.put(ApexPushEventKey, ApexPushRejectNotice);
                    break;
                // 补发
                case ReceiveReissueMessage:
                    // Reissued messages are shaped like remote ones, with appActive false, but
                    // carry their own clientEvent value.
                    title = apushEntity.getTitle();
                    content = apushEntity.getContent();
                    writableMap.put("channel", channel);
                    writableMap.put("title", title);
                    writableMap.put("content", content);
                    writableMap.put("appActive", false);
                    writableMap.put("badge", badge);
                    writableMap.put("extras", apushEntity.getExtras());
                    writableMap.put(ApexPushEventKey, ApexPushEXReceiveReissueMessage);
                    break;
                case ReadDetail:
                    // 已读上报
                    writableMap.put(ApexPushEventKey, ApexPushReadDetail);
                    break;
                // An unlisted action still sends code and note, but with no clientEvent key.
                default:
                    break;
            }
            // The map is sent on the UI thread, where Flutter expects event sink calls. The sink
            // is read inside run, so a listener cancelled in the meantime just drops the event.
            UIThread.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LivePushPlugin.this.eventSink != null) {
                        LivePushPlugin.this.eventSink.success(writableMap);
                    }
                }
            });
        }
    }

    /**
     * Several methods share a subpackage. For example, destroy, cleanData and setDebug all resolve
     * under init, to LivePushDestroy, LivePushCleanData and LivePushSetDebug.
     */
    private void initPackages() {
        packageMap.put("init", "init");
        packageMap.put("destroy", "init");
        packageMap.put("connect", "connect");
        packageMap.put("disconnect", "connect");
        packageMap.put("bindAlias", "alias");
        packageMap.put("unBindAlias", "alias");
        packageMap.put("fetchAsyncAlias", "alias");
        packageMap.put("fetchSyncAlias", "alias");
        packageMap.put("addIgnoreCategory", "category");
        packageMap.put("removeIgnoreCategory", "category");
        packageMap.put("fetchAsyncCategoryList", "category");
        packageMap.put("fetchSyncCategoryList", "category");
        packageMap.put("fetchAsyncIgnoreCategorys", "category");
        packageMap.put("fetchSyncIgnoreCategorys", "category");
        packageMap.put("rejectNotice", "notice");
        packageMap.put("rejectNoticeStatus", "notice");
        packageMap.put("readDetail", "message");
        packageMap.put("ackReadMessages", "message");
        packageMap.put("ackReadMessagesByCategory", "message");
        packageMap.put("deleteMessage", "message");
        packageMap.put("deleteMessageByCategories", "message");
        packageMap.put("fetchMessageCategoryList", "message");
        packageMap.put("fetchMessageList", "message");
        packageMap.put("fetchUnclickMessageList", "message");
        packageMap.put("didReceiveRemoteMessage", "message");
        packageMap.put("clearBadge", "badge");
        packageMap.put("reduceBadge", "badge");
        packageMap.put("getToken", "token");
        packageMap.put("bindDeviceToken", "token");
        packageMap.put("getMqttClientId", "mqtt");
        packageMap.put("cleanData", "init");
        packageMap.put("setDebug", "init");
    }

    /**
     * Uppercases the first character by subtracting 32, which is right only for a lowercase ASCII
     * letter: 'g' (103) becomes 'G' (71). The name must be non-empty for cs[0] to exist.
     */
    private String capitalize(String name) {
        char[] cs = name.toCharArray();
        cs[0] -= 32;
        return String.valueOf(cs);
    }

    @Override
    public void onDetachedFromActivity() {
        this.context = null;
    }

    /**
     * Left empty, so context keeps the old activity until reattach replaces it.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // After a configuration change, the new activity becomes the context passed to later
        // commands.
        this.context = binding.getActivity();
    }
}
