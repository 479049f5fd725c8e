/*
 * Static entry point of the push SDK: it keeps process-wide state in public static fields and
 * hands most calls to singleton services. initialize runs only in the main process. It sets up
 * prefs, logging, the database and clientId, then registers the vendor push channel chosen by the
 * device manufacturer, plus JPush or Getui. configureMqtt then checks the options, builds the
 * EmqClient and schedules a connection check on TaskExecutor. dispatchEvent holds Intents in
 * pendingIntents until registerEventCallback supplies a callback, and most alias, badge, message
 * and category calls pass appKey and clientId, so they rely on initialize having run first.
 */
package com.selmelin.push.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.selmelin.push.sdk.api.APushAlias;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.api.APushDict;
import com.selmelin.push.sdk.api.APushHttpOption;
import com.selmelin.push.sdk.api.APushMessage;
import com.selmelin.push.sdk.api.APushMessageCategory;
import com.selmelin.push.sdk.api.APushOptions;
import com.selmelin.push.sdk.api.APushRejectNoticeStatus;
import com.selmelin.push.sdk.api.APushSyncResult;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.api.IApushEventCallback;
import com.selmelin.push.sdk.channel.meizu.MeizuPush;
import com.selmelin.push.sdk.channel.oppo.OppoPushCallback;
import com.selmelin.push.sdk.callback.ForegroundMonitor;
import com.selmelin.push.sdk.dispatch.PushEventSender;
import com.selmelin.push.sdk.client.TaskExecutor;
import com.selmelin.push.sdk.client.task.ConnectCheckTask;
import com.selmelin.push.sdk.client.task.DisconnectTask;
import com.selmelin.push.sdk.receiver.AliasService;
import com.selmelin.push.sdk.receiver.BadgeService;
import com.selmelin.push.sdk.receiver.DeviceIdService;
import com.selmelin.push.sdk.receiver.DictService;
import com.selmelin.push.sdk.receiver.IgnoreCategoryManager;
import com.selmelin.push.sdk.receiver.MessageManager;
import com.selmelin.push.sdk.receiver.RejectNoticeManager;
import com.selmelin.push.sdk.receiver.TokenErrorCollector;
import com.selmelin.push.sdk.device.DeviceInfo;
import com.selmelin.push.sdk.util.IntentHandler;
import com.selmelin.push.sdk.util.http.PushHttpClient;
import com.selmelin.push.sdk.util.http.SslUtils;
import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.igexin.sdk.PushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

/**
 * 描述:客户端主类<br/>
 */
public class APushClient {

    /**
     * Created by initialize under the name "APush", so it stays null in non-main processes and
     * before initialize.
     */
    public static SharedPreferencesHelper prefs;
    /**
     * Assigned only after the main-process check in initialize passes, so it stays null in other
     * processes.
     */
    public static Application application;

    //应用KEY
    public static String appKey;
    //客户端ID
    public static String clientId;
    public static String thirdToken;
    public static String pushToken;

    /**
     * Read only by resumeConnection, and nothing in this class sets it, so whatever sets it
     * decides whether resume reconnects.
     */
    public static boolean wasConnected;
    public static boolean subscribed;
    /**
     * Starts true, so until something clears it, connectIfNeeded skips the connection check
     * whenever auto-close is enabled.
     */
    public static boolean appInBackground = true;
    public static boolean reconnectOnForeground;
    /**
     * While this is null, dispatchEvent queues each new Intent in pendingIntents instead of
     * delivering it.
     */
    public static IApushEventCallback eventCallback;
    /**
     * Holds Intents dispatched while no callback was set, oldest first. registerEventCallback
     * drains it, and so does any later dispatchEvent that finds a callback.
     */
    public static List<Intent> pendingIntents = new ArrayList<>();
    /**
     * Assigned by configureMqtt only after all checks pass; connectIfNeeded dereferences it, so it
     * must be set before that call.
     */
    public static APushOptions options;
    /**
     * Built by configureMqtt; isConnected treats null as not connected.
     */
    public static EmqClient connection;
    /**
     * Stored by configureHttp only once the host and SSL inputs pass their checks, so a rejected
     * option leaves the previous value in place.
     */
    public static APushHttpOption httpOption;
    /**
     * Built at the end of configureHttp and released and set back to null by shutdown.
     */
    public static PushHttpClient httpClient;


    /**
     * 清除角标<br/>
     */
    public static void clearBadge() {
        // Unlike reduceBadge, it passes no appKey or clientId to BadgeService.
        BadgeService.getInstance().clearBadge();
    }

    /**
     * 减少角标数
     *
     * @param count 减少的角标数
     */
    public static void reduceBadge(int count) {
        // Passes count to BadgeService.reduceBadge with the stored appKey and clientId, so
        // initialize must have run first.
        BadgeService.getInstance().reduceBadge(appKey, clientId, count);
    }

    /**
     * Returns silently when application is null or when the current process is not the main one,
     * before any static state is set. Each exception after that is logged and swallowed, so a
     * failure partway leaves later fields such as application or appKey unset while the method
     * still returns normally.
     */
    public static void initialize(Application application, String appKey) {

        if (application == null) return;
        try {
            //判断是否是主进程
            String process = IntentHandler.getProcessName(application);

            // A secondary process has a name that differs from the package name, for example the
            // package name plus a colon suffix, so it returns here and skips all SDK setup.
            if (!process.equals(application.getPackageName())) {
                return;
            }
            Logger.init(application);

            // prefs and the database are set up before clientId, so DeviceIdUtil and later calls
            // can use them.
            prefs = new SharedPreferencesHelper(application, "APush");

            // 提前初始化数据库
            DatabaseHelper.init(application);

            //开启远程日志服务
            RemoteLogger.init();
            // Locale.setDefault changes the default locale of the whole app process to zh_CN,
            // which affects every later locale-dependent formatting in the app, not only this SDK.
            Locale locale = new Locale("zh", "cn");
            Locale.setDefault(locale);
            Logger.log("====初始化APushSDK====:1.9.1");
            // This is the default clientId, "ONLINE_" plus the device id. configureMqtt may
            // replace it depending on the client id mode.
            clientId = "ONLINE_" + DeviceIdUtil.getDeviceId(application);

            APushClient.application = application;
            APushClient.appKey = appKey;

            // The switch compares the upper-cased manufacturer, so "Xiaomi" and "XIAOMI" both
            // match, and "OnePlus" and "realme" both fall into the OPPO branch.
            String manufacturer = DeviceInfo.getManufacturer();

            // getApplicationInfo may throw NameNotFoundException, which the outer catch handles.
            // metaData is null when the manifest declares no meta-data.
            ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Context context = application.getApplicationContext();
            // At most one vendor channel is registered here, chosen by manufacturer. HUAWEI has no
            // case and falls to default; its token, like the HONOR token, is requested later in
            // initActivity.
            switch (manufacturer.toUpperCase()) {
                case "XIAOMI":
                    //-------------小米推送----------
                    boolean xiaomiEnabled = IntentHandler.isMetaDataEnabled(context, "XIAOMI_ENABLED");
                    if (xiaomiEnabled) {
                        // When shouldInitMiPush returns false, the failure is recorded with
                        // TokenErrorCollector. The recorded code then always reads
                        // "shouldInit:false", because this branch runs only when the result is
                        // false.
                        boolean xiaoMiResult = IntentHandler.shouldInitMiPush(application);
                        if (xiaoMiResult) {
                            if (applicationInfo.metaData != null) {
                                String appId = applicationInfo.metaData.getString("XIAOMI_PUSH_APP_ID");
                                String appKey_ = applicationInfo.metaData.getString("XIAOMI_PUSH_APP_KEY");
                                if (appId != null && appKey_ != null) {
                                    // The "appid=" and "appkey=" prefixes are stripped, so
                                    // "appid=123" becomes "123", and a value without the prefix
                                    // passes through unchanged. Registration is skipped when
                                    // either value is missing.
                                    MiPushClient.registerPush(application, appId.replace("appid=", ""), appKey_.replace("appkey=", ""));
                                }
                            }
                        } else {
                            TokenErrorCollector.getInstance().addError("获取xiaomi渠道token失败", "shouldInit:" + xiaoMiResult, "XIAOMI");
                        }
                    }
                    break;
                case "MEIZU":
                    //-------------魅族推送----------
                    boolean meizuEnabled = IntentHandler.isMetaDataEnabled(context, "MEIZU_ENABLED");
                    if (meizuEnabled) {
                        if (applicationInfo.metaData != null) {
                            String appId = applicationInfo.metaData.getString("MEIZU_PUSH_APP_ID");
                            String appKey_ = applicationInfo.metaData.getString("MEIZU_PUSH_APP_KEY");
                            if (appId != null && appKey_ != null) {
                                // Uses the same prefix stripping and the same null checks as the
                                // Xiaomi branch, but with no shouldInit check.
                                MeizuPush.register(application, appId.replace("appid=", ""), appKey_.replace("appkey=", ""));
                            }
                        }
                    }
                    break;
                case "VIVO":
                    //-------------VIVO推送----------
                    boolean vivoEnabled = IntentHandler.isMetaDataEnabled(context, "VIVO_ENABLED");
                    if (vivoEnabled) {
                        // When the device does not support vivo push, the else branch logs brand,
                        // model and system version and records them as a token error.
                        if (PushClient.getInstance(context).isSupport()) {
                            PushClient.getInstance(context).initialize();
                            // The result arrives asynchronously. State 0 sends the vivo regId
                            // through PushEventSender, and any other state is recorded with that
                            // state number as the error code.
                            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                                @Override
                                public void onStateChanged(int state) {
                                    if (state == 0) {//成功
                                        PushEventSender.sendToken("VIVO", PushClient.getInstance(context).getRegId());
                                    } else {
                                        TokenErrorCollector.getInstance().addError("获取vivo渠道token失败", String.valueOf(state), "VIVO");
                                    }
                                }
                            });
                        } else {
                            String details = "该机型不支持VIVO推送,手机品牌-" + manufacturer + ";系统型号-" + DeviceInfo.getModel() + ";系统版本-" + DeviceInfo.getSystemVersion();
                            Logger.log(details);
                            TokenErrorCollector.getInstance().addError(details, "isSupportVivo:false", "VIVO");
                        }
                    }
                    break;
                case "OPPO":
                case "ONEPLUS":
                case "REALME":
                    //-------------OPPO推送----------
                    boolean oppoEnabled = IntentHandler.isMetaDataEnabled(context, "OPPO_ENABLED");
                    if (oppoEnabled) {
                        // init runs before isSupportPush is queried. The register result comes
                        // back later through OppoPushCallback, not through this method.
                        HeytapPushManager.init(context, true);
                        if (HeytapPushManager.isSupportPush()) {
                            HeytapPushManager.register(context, applicationInfo.metaData.getString("OPPO_PUSH_APP_KEY"), applicationInfo.metaData.getString("OPPO_PUSH_APP_SECRET"), new OppoPushCallback());
                        } else {
                            String details = "该机型不支持OPPO推送,手机品牌-" + manufacturer + ";系统型号-" + DeviceInfo.getModel() + ";系统版本-" + DeviceInfo.getSystemVersion();
                            Logger.log(details);
                            TokenErrorCollector.getInstance().addError(details, "isSupportOppo:false", "OPPO");
                        }
                    }
                    break;
                case "HONOR":
                    //-------------荣耀推送----------
                    boolean honorEnabled = IntentHandler.isMetaDataEnabled(context, "HONOR_ENABLED");
                    if (honorEnabled) {
                        // Only init runs here; the Honor token is requested separately when
                        // initActivity is called.
                        if (HonorPushClient.getInstance().checkSupportHonorPush(application)) {
                            HonorPushClient.getInstance().init(application, true);
                        } else {
                            String details = "该机型不支持荣耀推送,手机品牌-" + manufacturer + ";系统型号-" + DeviceInfo.getModel() + ";系统版本-" + DeviceInfo.getSystemVersion();
                            Logger.log(details);
                            TokenErrorCollector.getInstance().addError(details, "isSupportHonor:false", "HONOR");
                        }
                    }
                    break;
                default:
                    break;
            }

            // 初始化极光或个推通道
            if (IntentHandler.isJPushEnabled(application)) {
                JPushInterface.init(application);
                // Only a non-empty registration id is sent right away, with the channel flag set
                // to true. An empty one sends nothing from here.
                String registrationID = JPushInterface.getRegistrationID(application);
                if (!TextUtils.isEmpty(registrationID)) {
                    PushEventSender.sendTokenWithChannel("JPUSH", registrationID, true);
                }
            } else if (IntentHandler.isGetuiEnabled(application)) {
                PushManager.getInstance().initialize(application);
            }

            // This is registered last, so an exception in any earlier step also skips foreground
            // tracking, and appInBackground keeps its initial true.
            application.registerActivityLifecycleCallbacks(new ForegroundMonitor());
            Logger.log("====APushSDK初始化完成====");
        } catch (Exception ex) {
            // Any failure ends up here and is only logged, so callers cannot tell a partial setup
            // from a full one.
            Logger.logException(ex);
        }
    }


    /**
     * 打乱服务器地址
     *
     * @param options 连接配置
     */
    private static void shuffleServerUrls(APushOptions options) {
        // Shuffles in place by swapping each slot, from the last one down, with a random index at
        // or below it, then stores the array back. With 3 URLs, i=0 swaps index 2 with index 0, 1
        // or 2, and i=1 swaps index 1 with index 0 or 1. A null array or a single URL leaves
        // options untouched.
        String[] serverUrls = options.getServerUrls();
        if (serverUrls != null && serverUrls.length > 1) {
            //如果连接地址大于1,则随机交换地址顺序
            int n = serverUrls.length;
            for (int i = 0; i < n - 1; i++) {
                // Math.random() is below 1, so j falls in 0..n-i-1. For n=3 and i=0, j is 0, 1 or
                // 2.
                int j = (int) (Math.random() * (n - i));
                String temp = serverUrls[j];
                serverUrls[j] = serverUrls[n - i - 1];
                serverUrls[n - i - 1] = temp;
            }
            options.setServerUrls(serverUrls);
        }
    }


    /**
     * 检索分类<br/>
     *
     * @return 消息分类
     */
    public static List<APushMessageCategory> getMessageCategories() {
        // Reads categories from MessageManager and needs no appKey or clientId.
        return MessageManager.getInstance().queryMessageCategories();
    }

    public static void disconnect() {
        // Hands the disconnect work to TaskExecutor instead of closing the connection on the
        // calling thread.
        TaskExecutor.getInstance().execute(new DisconnectTask());
    }

    /**
     * 连接状态确认<br/>
     */
    public static void connectIfNeeded() {
        // options must have been set by configureMqtt first. With auto-close on, no check runs
        // while appInBackground is true.
        if (options.getAutoCloseConnection() && appInBackground) {
            Logger.log("应用在进入后台,无需连接");
            return;
        } else {
            // Only schedules ConnectCheckTask; whether a connection is actually opened is decided
            // inside that task.
            TaskExecutor.getInstance().execute(new ConnectCheckTask());
        }
    }

    public static boolean isConnected() {
        // Returns false before configureMqtt has built a connection.
        return connection != null && connection.isConnected();
    }

    /**
     * 恢复连接<br/>
     */
    public static void resumeConnection() {
        // This reconnects only after a connection has completed.
        if (wasConnected) {
            connectIfNeeded();
        }
    }

    /**
     * 获取退订状态<br/>
     *
     * @return 退订状态
     */
    public static APushRejectNoticeStatus getRejectNoticeStatus() {
        // Reads the status through RejectNoticeManager without appKey or clientId, unlike
        // setRejectNoticeStatus, which passes both.
        return RejectNoticeManager.getInstance().getRejectNoticeStatusOrDefault();
    }

    /**
     * 清除事件回调<br/>
     */
    public static void clearEventCallback() {
        // After this, dispatchEvent queues every Intent in pendingIntents again until a new
        // callback is registered.
        eventCallback = null;
    }

    /**
     * 删除消息<br/>
     *
     * @param messageIds 消息ID
     */
    public static boolean removeMessages(String[] messageIds) {
        // Returns MessageManager's success flag and, unlike ackMessages, passes no appKey or
        // clientId.
        return MessageManager.getInstance().removeMessages(messageIds);
    }

    /**
     * 根据消息分类删除消息并返回数量<br/>
     *
     * @param categories 消息分类
     * @return 数量
     */
    public static int removeMessagesByCategories(String[] categories) {
        // Removes the messages in the given categories and returns the count MessageManager reports.
        return MessageManager.getInstance().removeMessagesByCategories(categories);
    }

    /**
     * 上报消息已读<br/>
     *
     * @param messageId 消息ID
     */
    public static void reportReadDetail(String messageId) {
        // Passes only the message id; appKey and clientId are not forwarded.
        MessageManager.getInstance().reportReadDetail(messageId);
    }

    /**
     * 解绑别名<br/>
     *
     * @param aliasType
     * @param alias
     */
    public static void removeAlias(String aliasType, String alias) {
        // Uses the current static clientId, so calls made after configureMqtt has replaced it use
        // the new id.
        AliasService.getInstance().unbindAlias(appKey, clientId, aliasType, alias);
    }

    /**
     * 批量已读
     *
     * @param categories 消息分类
     * @return 数量
     */
    public static int ackMessagesByCategories(String[] categories) {
        // Acks the messages in the given categories and returns the count MessageManager reports.
        return MessageManager.getInstance().ackAndCountMessages(appKey, clientId, categories);
    }

    public static void removeIgnoreCategory(String category) {
        // Counterpart of addIgnoreCategory with the same appKey and clientId pair.
        IgnoreCategoryManager.getInstance().removeIgnoreCategory(appKey, clientId, category);
    }

    /**
     * 当前Activtiy初始化,用来获取华为token
     *
     * @param activity 当前Activity
     */
    public static void initActivity(final Activity activity) {

        try {
            // The manufacturer is read again here rather than reused from initialize, so this
            // method does not depend on initialize having reached its vendor switch.
            String manufacturer = DeviceInfo.getManufacturer();
            //-------------华为推送----------
            if ("HUAWEI".equals(manufacturer.toUpperCase())) {

                // Checked against the Activity's manifest meta-data. When the flag is disabled, no
                // Huawei token is requested.
                boolean huaweiEnabled = IntentHandler.isMetaDataEnabled(activity, "HUAWEI_ENABLED");
                if (huaweiEnabled) {
                    //getToken会阻塞,放到子线程中获取
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reads the app id from the AGConnect config key "client/app_id",
                                // then fetches the token for "HCM" on the executor thread. An
                                // empty token is not sent.
                                String appId = AGConnectServicesConfig.fromContext(activity).getString("client/app_id");
                                String token = HmsInstanceId.getInstance(activity).getToken(appId, "HCM");
                                if (!TextUtils.isEmpty(token)) {
                                    PushEventSender.sendToken("HUAWEI", token);
                                }
                            } catch (ApiException ex) {
                                Logger.logException(ex);
                                TokenErrorCollector.getInstance().addError(ex.getMessage(), String.valueOf(ex.getStatusCode()), "HUAWEI");
                            }
                        }
                    });
                }
            }

            // This is an independent if rather than an else, but a manufacturer can only equal one
            // of "HUAWEI" or "HONOR", so at most one branch runs.
            if ("HONOR".equals(manufacturer.toUpperCase())) {
                //-------------荣耀推送----------
                boolean honorEnabled = IntentHandler.isMetaDataEnabled(activity, "HONOR_ENABLED");
                if (honorEnabled) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The token arrives through the callback. A non-empty token is sent as
                            // HONOR, and an empty one is dropped without an error record.
                            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                                @Override
                                public void onSuccess(String token) {
                                    if (!TextUtils.isEmpty(token)) {
                                        PushEventSender.sendToken("HONOR", token);
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorString) {
                                    Logger.logException(new Exception("荣耀渠道获取token失败：" + errorCode + "--" + errorString));
                                    // The same error string fills both the detail text and the
                                    // code field of the record.
                                    TokenErrorCollector.getInstance().addError("荣耀渠道获取token失败：" + errorCode + "--" + errorString, errorString, "HONOR");
                                }
                            });
                        }
                    });
                }
            }
            // This is logged once the tasks are handed off, so it does not mean a token was
            // obtained.
            Logger.log("APushSDK Activity初始化完成:" + activity.getLocalClassName());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * 释放所有资源<br/>
     */
    public static void shutdown() {
        try {

            // Disconnect is requested first, before the TaskExecutor it is submitted to is shut
            // down.
            APushClient.disconnect();
            RemoteLogger.release();
            TaskExecutor.getInstance().shutdown();

            //清理HTTPCLIENT
            if (httpClient != null) {
                httpClient.release();
                // Only httpClient is reset here. options, connection, clientId and eventCallback
                // keep their values after shutdown.
                httpClient = null;
            }
            Logger.release();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * 注册事件<br/>
     *
     * @param eventCallback 事件回调
     */
    public static void registerEventCallback(IApushEventCallback eventCallback) {
        APushClient.eventCallback = eventCallback;
        // eventCallback.toString() is called outside the try block.
        Logger.log("注册APushSDK回调对象：" + eventCallback.toString());
        try {
            // Drains queued Intents oldest first, removing each one only after onReceive returns.
            // If onReceive throws, that Intent and all later ones stay queued for the next drain.
            if (pendingIntents != null && pendingIntents.size() > 0) {
                Iterator<Intent> it = pendingIntents.iterator();
                while (it.hasNext()) {
                    Intent n = it.next();
                    Logger.log("未注册回调==========：" + n.getAction());
                    eventCallback.onReceive(n);
                    it.remove();
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * 发送APush广播<br/>
     *
     * @param action
     * @param data
     */
    public static void dispatchEvent(String action, ApushEntity data) {
        // The new Intent carries action as its action and data under CALLBACK_PARAMS_KEY.
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra(IApushEventCallback.CALLBACK_PARAMS_KEY, data);
            // A local copy is taken so the null check and both deliveries use the same callback
            // even if eventCallback changes meanwhile.
            IApushEventCallback callback = APushClient.eventCallback;
            if (callback != null) {
                // The current event is delivered before any still-queued ones. With A and B queued
                // and C dispatched, the callback sees C, then A, then B.
                callback.onReceive(intent);

                if (pendingIntents != null && pendingIntents.size() > 0) {
                    Iterator<Intent> iterator = pendingIntents.iterator();
                    while (iterator.hasNext()) {
                        Intent n = iterator.next();
                        Logger.log("未注册回调：" + n.getAction());
                        Log.i("APUSH", "=======未注册回调=======" + n.getAction());
                        callback.onReceive(n);
                        iterator.remove();
                    }
                }
            } else {
                // Without a callback the event is only queued; it is delivered later by
                // registerEventCallback or by a dispatch that finds a callback.
                pendingIntents.add(intent);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * 配置HTTP<br/>
     *
     * @param httpOption HTTP配置
     */
    public static void configureHttp(APushHttpOption httpOption) {
        Logger.log("========APushHttpOption========");
        Logger.log("host===" + httpOption.domain());
        Logger.log("sslMode===：" + httpOption.getSslMode());
        Logger.log("sslDomain===：" + httpOption.getSslDomain());
        // With an empty host the method returns before storing httpOption or building a client, so
        // any earlier client stays in use.
        if (TextUtils.isEmpty(httpOption.getHost())) {
            return;
        }

        PushHttpClient.Builder factoryBuilder = new PushHttpClient.Builder().sslDomain(httpOption.getSslDomain());
        SSLSocketFactory factory = null;
        // Without SSL, factory stays null and the client is built with only the sslDomain that was
        // set on the builder.
        if (httpOption.isSsl()) {
            // 根据sslMode创建SSLSocketFactory
            switch (httpOption.getSslMode()) {
                case APushHttpOption.SSL_SKIP:
                    // This mode uses SslUtils' default factory and resets sslDomain to an empty
                    // string, overriding the value set on the builder.
                    factory = SslUtils.createDefaultSocketFactory();
                    factoryBuilder.sslDomain("");
                    break;
                case APushHttpOption.SSL_SINGLE:
                    // Single mode needs a trust store stream; without one the method returns and
                    // leaves the previous httpOption and httpClient unchanged.
                    if (httpOption.getTrustStoreInputStream() != null) {
                        factory = SslUtils.createTrustSocketFactory(httpOption.getTrustStoreInputStream());
                    } else {
                        return;
                    }
                    break;
                case APushHttpOption.SSL_DOUBLE:
                    // Only the client store stream is required here; the trust store stream is
                    // passed as is, null or not.
                    if (httpOption.getClientStoreInputStream() != null) {
                        factory = SslUtils.createClientSocketFactory(httpOption.getTrustStoreInputStream(), httpOption.getClientStoreInputStream(), httpOption.getClientStorePwd());
                    } else {
                        return;
                    }
                    break;
            }
        }

        // Reached only after the SSL checks pass. An sslMode matching none of the cases also gets
        // here, with factory still null.
        APushClient.httpOption = httpOption;
        if (factory != null) {
            factoryBuilder.sslSocketFactory(factory);
        }

        // Replaces httpClient without releasing the previous one in this method.
        httpClient = factoryBuilder.build();
    }

    /**
     * 初始化EMQ配置<br/>
     *
     * @param options 连接配置
     * @return 客户端ID
     */
    public static String configureMqtt(APushOptions options) {

        // In "default" mode the clientId set by initialize is replaced by the DeviceIdService
        // value with the same "ONLINE_" prefix. Other modes keep the existing clientId.
        if (APushOptions.CLIENT_MODE_MULTI.equals(options.getClientIdMode())) {
            // clientId is reassigned before any check below, so a configuration that is then
            // rejected still returns, and keeps, the new id.
            clientId = DeviceIdService.getInstance().getDeviceId("ONLINE_");
        }

        String[] serverUrls = options.getServerUrls();
        // Each failure below reports status -1 through PushEventSender and returns clientId
        // without storing options or building a connection, so any earlier connection is left as
        // it was.
        if (options == null || serverUrls == null || serverUrls.length == 0) {
            PushEventSender.sendConnectStatus(-1, "EMQ服务连接失败:连接地址为空");
            return clientId;
        }

        // Authenticate types other than these three pass without any check.
        switch (options.getAuthenticateType()) {
            case APushOptions.USER_NAME_PASSWORD:
                if (TextUtils.isEmpty(options.getUserName()) || TextUtils.isEmpty(options.getPassword())) {
                    PushEventSender.sendConnectStatus(-1, "EMQ服务连接失败:用户名密码为空");
                    return clientId;
                }
                break;
            case APushOptions.SSL_SINGLE:
                // In the SSL_SINGLE case only the CA stream is checked. The SSL_DOUBLE case checks
                // the client key stream and its password, not the CA stream.
                if (options.getCaKeyInputStream() == null) {
                    PushEventSender.sendConnectStatus(-1, "EMQ服务连接失败:CA证书未配置");
                    return clientId;
                }
                break;
            case APushOptions.SSL_DOUBLE:
                if (options.getClientKeyInputStream() == null || options.getClientKeyKeyPwd() == null) {
                    PushEventSender.sendConnectStatus(-1, "EMQ服务连接失败:客户端证书或者客户端证书密码未配置");
                    return clientId;
                }
                break;
        }

        // 初始化EMQ服务器参数
        shuffleServerUrls(options);
        // options is stored after the shuffle, so the connection and later connectIfNeeded calls
        // see the shuffled URL order.
        APushClient.options = options;
        // The client key password is logged as "******" when set and as "null" otherwise.
        Logger.log("MqttOption===" + "ClientId Mode：" + options.getClientIdMode() + "|ClientID：" + clientId + "|AuthenticateType：" + options.getAuthenticateType() + "|ClientKeyKeyPwd：" + (options.getClientKeyKeyPwd() != null ? "******" : null));
        // 配置EMQ设备配置
        connection = new EmqClient.Builder()
                .setClientId(clientId)
                .setOptions(options)
                .build();

        // 检查连接
        TaskExecutor.getInstance().execute(new ConnectCheckTask());
        // Returns as soon as the check task is scheduled, without waiting for the connection.
        return clientId;
    }

    public static void bindAlias(String aliasType, String alias) {
        // Uses appKey and the current clientId, so call it after initialize and, where used, after
        // configureMqtt.
        AliasService.getInstance().bindAlias(appKey, clientId, aliasType, alias);
    }

    /**
     * 标记消息已读<br/>
     *
     * @param messageIds 消息ID
     * @return 是否成功
     */
    public static boolean ackMessages(String[] messageIds) {
        // Returns MessageManager's result for the given ids under this appKey and clientId.
        return MessageManager.getInstance().ackMessages(appKey, clientId, messageIds);
    }

    /**
     * 根据消息分类检索消息<br/>
     *
     * @param categories
     * @param page
     * @param pageSize
     * @return 消息列表
     */
    public static List<APushMessage> getMessages(String[] categories, int page, int pageSize) {
        // page and pageSize are forwarded unchanged; the categories filter the query.
        return MessageManager.getInstance().queryMessages(categories, page, pageSize);
    }

    /**
     * 同步根据消息key获取消息字典<br/>
     *
     * @param names 消息key
     * @return 字典结果
     */
    public static APushSyncResult<APushDict> getDictSync(String[] names, long timeOut) {
        // On the main thread it returns code -1 with a message instead of calling DictService;
        // otherwise timeOut is forwarded as is.
        if (IntentHandler.isMainThread()) {
            return new APushSyncResult<>(-1, "不能在主线程调用");
        }
        return DictService.getInstance().getDictSync(names, timeOut);
    }

    /**
     * 异步根据消息key获取消息字典<br/>
     *
     * @param names 消息key
     * @param callback 回调
     */
    public static void getDictAsync(String[] names, final APushAyncCallback<APushDict> callback) {
        // The async variant needs no thread check; the result arrives through callback.
        DictService.getInstance().getDictAsync(names, callback);
    }

    public static void addIgnoreCategory(String category) {
        // Adds category as an ignored category for this appKey and clientId.
        IgnoreCategoryManager.getInstance().addIgnoreCategory(appKey, clientId, category);
    }


    public static APushSyncResult<APushAlias> getAliasSync(long timeOut) {
        // Uses the same main-thread guard as getDictSync; it then queries with appKey and
        // clientId.
        if (IntentHandler.isMainThread()) {
            return new APushSyncResult<>(-1, "不能在主线程调用");
        }
        return AliasService.getInstance().queryAliasSync(appKey, clientId, timeOut);
    }

    /**
     * 异步获取设备别名<br/>
     *
     * @param callback 回调
     */
    public static void getAliasAsync(APushAyncCallback<APushAlias> callback) {
        // The alias result arrives through callback; no thread check is made.
        AliasService.getInstance().queryAliasAsync(appKey, clientId, callback);
    }

    /**
     * 分页获取消息<br/>
     *
     * @return 消息列表
     */
    public static List<APushMessage> getMessagesPage(int page, int pageSize) {
        // Pages through all messages without a category filter.
        return MessageManager.getInstance().queryMessagesByPage(page, pageSize);
    }

    /**
     * 设置退订状态<br/>
     */
    public static void setRejectNoticeStatus(APushRejectNoticeStatus status) {
        // Sends status with appKey and clientId, while getRejectNoticeStatus reads without them.
        RejectNoticeManager.getInstance().setRejectNoticeStatus(appKey, clientId, status);
    }

    /**
     * 同步获取忽略的消息分类<br/>
     *
     * @return 忽略的消息分类结果
     */
    public static APushSyncResult<String> getIgnoreCategorySync(long timeOut) {
        // Uses the same main-thread guard and -1 result as the other sync getters.
        if (IntentHandler.isMainThread()) {
            return new APushSyncResult<>(-1, "不能在主线程调用");
        }
        return IgnoreCategoryManager.getInstance().queryIgnoreCategorySync(appKey, clientId, timeOut);
    }


    /**
     * 异步获取忽略的消息分类<br/>
     *
     * @param callback 回调
     */
    public static void getIgnoreCategoryAsync(APushAyncCallback<String> callback) {
        // Async counterpart of getIgnoreCategorySync; the result is delivered through callback.
        IgnoreCategoryManager.getInstance().queryIgnoreCategory(appKey, clientId, callback);
    }
}
