/*
 * Manages alias bindings for a device. bindAlias and unbindAlias build a request through
 * UndoRequestQueue and either publish it to "system/setting" or keep it in the pending queue when
 * they cannot publish. Bound aliases are read back from the local event store as "alias" events,
 * whose propKey is the alias type and propValue the alias value. The two query methods read the
 * "query_alias_flag" setting inherited from SettingStore. Once that flag is set they answer from
 * the local store; otherwise they ask the server on "subject/message", either through the caller's
 * callback or by waiting on a latch.
 */
package com.selmelin.push.sdk.receiver;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushAlias;
import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.api.APushSyncResult;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.dispatch.PushEventSender;
import com.selmelin.push.sdk.model.APushEvent;
import com.selmelin.push.sdk.model.AliasSqlParam;
import com.selmelin.push.sdk.model.request.AliasVO;
import com.selmelin.push.sdk.model.request.BaseVO;
import com.selmelin.push.sdk.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 别名服务
 *
 * 1、设置别名
 * 2、删除别名
 * 3、查询别名列表
 */
public class AliasService extends SettingStore {

    //单例模式
    private static AliasService instance = new AliasService();

    /**
     * Event store obtained from EventManager's singleton; every alias lookup in this class goes
     * through it.
     */
    private EventManager database;

    private AliasService() {
        database = EventManager.getInstance();
    }

    /**
     * 单例模式
     */
    public static AliasService getInstance() {
        return instance;
    }

    /**
     * 绑定别名
     */
    public void bindAlias(String appKey, String clientId, String aliasType, String alias) {
        // Returns early when the local store already holds a bindAlias event for this type and
        // value with status "1". No request is sent; a reply with isBind true is dispatched
        // instead, so repeated binds do not reach the server.
        if (this.isAliasBound(aliasType, alias)) {
            String msg = "别名已绑定-别名类型:" + aliasType + "|别名值:" + alias;
            JSONObject info = new JSONObject();
            info.put("aliasType", aliasType);
            info.put("alias", alias);
            info.put("isBind", true);
            PushEventSender.sendReply(info, "bindAlias", msg);
            return;
        }

        // Besides the alias, the request carries device brand, model and system version. The push
        // token and third-party token are added only when non-empty.
        AliasVO aliasVO = new AliasVO(appKey, clientId);
        aliasVO.setAlias(alias);
        aliasVO.setAliasType(aliasType);
        aliasVO.setBrand(DeviceInfo.getBrand());
        aliasVO.setSysModel(DeviceInfo.getModel());
        aliasVO.setSysVersion(DeviceInfo.getSystemVersion());
        if (!TextUtils.isEmpty(APushClient.pushToken)) {
            aliasVO.setToken(APushClient.pushToken);
        }
        if (!TextUtils.isEmpty(APushClient.thirdToken)) {
            aliasVO.setThirdToken(APushClient.thirdToken);
        }
        JSONObject request = UndoRequestQueue.buildRequest("bindAlias", aliasVO);
        //mqtt连接成功，并且已经注册，才能发布消息
        if (APushClient.isConnected() && RegisterManager.getInstance().isMqttRegistered()) {
            // Publishing needs both a live connection and finished MQTT registration. Otherwise
            // the request is wrapped for the same topic and kept in the pending queue, so it is
            // not dropped while offline.
            APushClient.connection.sendEvent("system/setting", request);
        } else {//放入发布队列
            UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("system/setting", request));
        }
    }

    /**
     * 取消绑定别名
     */
    public void unbindAlias(String appKey, String clientId, String aliasType, String alias) {
        // Unlike bindAlias, there is no local bound check and no device or token fields, so the
        // unBindAlias request is always either sent or queued.
        AliasVO aliasVO = new AliasVO(appKey, clientId);
        aliasVO.setAliasType(aliasType);
        aliasVO.setAlias(alias);
        JSONObject request = UndoRequestQueue.buildRequest("unBindAlias", aliasVO);
        //mqtt连接成功，并且已经注册，才能发布消息
        if (APushClient.isConnected() && RegisterManager.getInstance().isMqttRegistered()) {
            APushClient.connection.sendEvent("system/setting", request);
        } else {//放入发布队列
            UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("system/setting", request));
        }
    }

    /**
     * 获取本地存储的别名列表
     */
    public List<APushAlias> getAliases() {
        List<APushAlias> aliasList = new ArrayList<>();

        // The query sets only the event type, so every stored alias event is returned whatever its
        // event name or status. A null or empty result yields an empty list, never null.
        APushEvent event = new APushEvent.Builder().eventType("alias").build();
        List<APushEvent> events = database.queryEvents(event);
        if (events != null && events.size() > 0) {
            for (APushEvent evt : events) {
                APushAlias alias = new APushAlias(evt.getPropKey(), evt.getPropValue());
                aliasList.add(alias);
            }
        }

        return aliasList;
    }

    /**
     * 判断别名是否已绑定
     */
    public boolean isAliasBound(String aliasType, String alias) {
        // Matches on type "alias", event name bindAlias, alias type and alias value. A found event
        // counts as bound only when its status is the string "1"; any other status reads as
        // unbound.
        APushEvent query = new APushEvent.Builder()
                .eventType("alias")
                .eventName("bindAlias")
                .propKey(aliasType)
                .propValue(alias)
                .build();

        APushEvent event = database.queryEvent(query);
        if (event != null) {
            return "1".equals(event.getStatus());
        } else {
            return false;
        }
    }

    /**
     * 查询别名列表
     * 异步
     * @param appKey 应用标识
     * @param clientId 设备唯一ID
     * @param aliasCallback @see com.selmelin.push.sdk.api.APushAyncCallback
     */
    public void queryAliasAsync(final String appKey, final String clientId, final APushAyncCallback<APushAlias> aliasCallback) {
        try {
            //是否查询过别名
            boolean isQueried = getBoolean("query_alias_flag");
            // After the server has been queried once, the locally stored aliases are returned with
            // code 1. The note is "暂无数据" only when that list is empty.
            if (isQueried) {//查询过，直接返回给调用方
                List<APushAlias> aliases = this.getAliases();
                String note = aliases.size() > 0 ? "" : "暂无数据";
                aliasCallback.onSuccess(1, note, aliases);
                return;
            }

            // The remote query needs only a live connection, not registration, and the server's
            // reply goes straight to the caller's callback.
            if (APushClient.isConnected()) {
                BaseVO baseVO = new BaseVO(appKey, clientId);
                JSONObject request = UndoRequestQueue.buildRequest("queryAlias", baseVO);
                APushClient.connection.sendEventWithCallback("subject/message", request, aliasCallback);//发布消息，异步处理
            } else {
                // When offline with no earlier query, the caller still gets success code 1 with an
                // empty list rather than a failure.
                List<APushAlias> aliases = new ArrayList<>();
                aliasCallback.onSuccess(1, "", aliases);
            }
        } catch (Exception e) {
            // Any exception thrown above is passed to onFailure when a callback exists, and is
            // logged either way.
            if (aliasCallback != null) {
                aliasCallback.onFailure(e);
            }
            Logger.logException(e);
        }
    }

    /**
     * 查询别名列表
     * 同步
     * @param timeout 超时时间（秒）
     */
    public APushSyncResult<APushAlias> queryAliasSync(String appKey, String clientId, final long timeout) {
        APushSyncResult<APushAlias> result = new APushSyncResult<>();

        try {
            // Same cache shortcut as queryAliasAsync, but returned as a filled result object
            // instead of through a callback.
            boolean isQueried = this.getBoolean("query_alias_flag");
            if (isQueried) {//查询过，直接返回给调用方
                List<APushAlias> aliases = this.getAliases();
                String note = aliases.size() > 0 ? "" : "暂无数据";
                result.setRecords(aliases);
                result.setCode(1);
                result.setNote(note);
                return result;
            }

            // Final so the callback can fill it. It is synchronized and copied once the latch is
            // released or the wait times out, so a late reply leaves the returned records alone.
            final List<APushAlias> list = Collections.synchronizedList(new ArrayList<APushAlias>());
            if (APushClient.isConnected()) {
                // Latch with a count of one: either callback branch counts it down, and the
                // calling thread waits at most timeout seconds.
                final CountDownLatch latch = new CountDownLatch(1);

                BaseVO baseVO = new BaseVO(appKey, clientId);
                JSONObject request = UndoRequestQueue.buildRequest("queryAlias", baseVO);
                APushClient.connection.sendEventWithCallback("subject/message", request, new APushAyncCallback<APushAlias>() {
                    @Override
                    public void onFailure(Throwable ex) {
                        // Failure also releases the latch, so the waiting thread does not sit out
                        // the full timeout; the result then has no records.
                        latch.countDown();
                        Logger.logException(ex);
                    }
                    @Override
                    public void onSuccess(int code, String note, List<APushAlias> records) {
                        if (records != null && records.size() > 0) {
                            list.addAll(records);
                        }
                        latch.countDown();
                    }
                });

                // The boolean returned by await is not checked. On timeout the method goes on with
                // whatever records have arrived so far, possibly none.
                latch.await(timeout, TimeUnit.SECONDS);
            }

            // Code is 1 whether the server replied, the wait timed out or the device was offline;
            // only an exception yields -1. For example, a reply with two aliases that arrives in
            // time gives code 1 and two records.
            result.setCode(1);
            result.setRecords(new ArrayList<>(list));
        } catch (Exception e) {
            Logger.logException(e);
            result.setCode(-1);
            result.setNote("查询别名异常");
        }

        return result;
    }

    /**
     * 构建别名sql查询参数
     */
    public AliasSqlParam buildAliasSqlParam() {
        // Builds an IN-style clause. With aliases a, b and c, the placeholder is "?,?,?" and the
        // argument list is [a, b, c]. Only the alias value goes into the arguments, not its type.
        List<APushAlias> aliases = this.getAliases();
        StringBuilder placeholder = new StringBuilder();
        List<String> argsList = new ArrayList<>();
        for (APushAlias alias : aliases) {
            placeholder.append("?").append(",");
            argsList.add(alias.getAlias());
        }

        // Drops the trailing comma. With no aliases, both the placeholder and the argument list
        // stay empty.
        if (placeholder.length() > 0) {
            placeholder.deleteCharAt(placeholder.length() - 1);
        }

        AliasSqlParam param = new AliasSqlParam();
        param.setPlaceholder(placeholder.toString());
        param.setArgsList(argsList);

        return param;
    }
}
