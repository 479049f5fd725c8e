/*
 * Reports the device's connection health to the HTTP API as a "status" event. buildStatus gathers
 * the connection and subscription flags, whether any msgType dictionary entries are stored
 * locally, and the collected token errors. reportConnection posts that object, throttled when
 * cache is true, and logs non-success replies remotely. The post is synchronous, so
 * reportConnection blocks for the whole HTTP call.
 */
package com.selmelin.push.sdk.receiver;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.model.request.CheckStatusVO;
import com.selmelin.push.sdk.util.http.HttpResponse;

/**
 * 连接状态
 *
 * 1、上报连接状态、token验证错误列表
 */
public class ConnectStatus {

    private static volatile ConnectStatus instance;

    private ConnectStatus() {

    }

    /**
     * 单例模式
     */
    public static ConnectStatus getInstance() {
        if (instance == null) {
            synchronized (ConnectStatus.class) {
                if (instance == null) {
                    instance = new ConnectStatus();
                }
            }
        }

        return instance;
    }

    /**
     * 上报连接状态
     *
     * @param cache true：缓存
     */
    public void reportStatus(boolean cache) {
        this.reportConnection(cache, "", "");
    }

    /**
     * 上报连接状态
     *
     * @param cache    true:缓存
     * @param connNote 连接描述
     * @param subNote  主题订阅描述
     */
    public void reportConnection(boolean cache, String connNote, String subNote) {
        try {
            /**
             * 上报连接成功与否
             * 如果失败，需要清除内存中的错误token列表
             */
            long mqttErrTime = APushClient.prefs.getLong("mqtt_connect_error");
            long diff = System.currentTimeMillis() - mqttErrTime;
            //缓存：判断时间间隔，超过一定时间才上报
            if (!cache || diff > 600000L) {
                // The timestamp is stored before posting, so a post that then fails still counts
                // against the ten-minute window.
                APushClient.prefs.put("mqtt_connect_error", System.currentTimeMillis());

                CheckStatusVO statusVO = buildStatus();
                // Non-empty notes replace the default notes that buildStatus sets.
                if (!TextUtils.isEmpty(connNote)) {
                    statusVO.setConnNote(connNote);
                }
                if (!TextUtils.isEmpty(subNote)) {
                    statusVO.setSubNote(subNote);
                }

                HttpResponse response = ApiClient.getInstance().postEvent("status", statusVO);
                if (response != null) {
                    int statusCode = response.getStatusCode();
                    String responseText = response.getBody();
                    // Token errors are cleared only after a non-200 reply; a 200 reply leaves them
                    // in the collector.
                    if (statusCode != 200) {
                        RemoteLogger.log("连接异常上报结果：" + responseText);
                        //清空token错误消息
                        TokenErrorCollector.getInstance().getErrors().clear();
                    } else {
                        // A 200 reply whose JSON code is not 1 is logged remotely but changes
                        // nothing else.
                        JSONObject responseJson = JSONObject.parseObject(responseText);
                        if (responseJson != null) {
                            int code = responseJson.getIntValue("code");
                            if (code != 1) {
                                RemoteLogger.log("连接异常上报结果：" + responseText);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Exceptions, including those from postEvent, are logged locally and remotely and not
            // rethrown.
            RemoteLogger.log("连接异常上报异常：" + ex.getMessage());
            Logger.logException(ex);
        }
    }

    /**
     * 构建上报状态信息对象
     */
    public CheckStatusVO buildStatus() {
        //连接成功
        int conn = APushClient.isConnected() ? 1 : 0;
        //订阅成功
        int sub = APushClient.isConnected() && APushClient.subscribed ? 1 : 0;

        // sub needs both a live connection and subscribed, so it is never 1 while conn is 0.
        CheckStatusVO statusVO = new CheckStatusVO(APushClient.appKey, APushClient.clientId);
        //连接状态
        statusVO.setConn(conn);
        // The notes follow the flags; reportConnection may replace them with caller-supplied text.
        statusVO.setConnNote(conn == 1 ? "EMQX连接成功" : "EMQX连接异常");
        //订阅状态
        statusVO.setSub(sub);
        statusVO.setSubNote(sub == 1 ? "主题订阅成功" : "主题订阅异常");

        //字典
        int dict = 0;
        // dict is 1 when at least one msgType dictionary entry is stored locally, otherwise 0.
        int typeCount = DictService.getInstance().countDicts(new String[]{"msgType"});
        dict = typeCount > 0 ? 1 : 0;
        statusVO.setDict(dict);

        //错误token记录
        if (TokenErrorCollector.getInstance().getErrors() != null && TokenErrorCollector.getInstance().getErrors().size() > 0) {
            // Token errors are attached only when the collector holds at least one; otherwise the
            // field is left unset.
            statusVO.setTokenErrorList(TokenErrorCollector.getInstance().getErrors());
        }

        return statusVO;
    }
}
