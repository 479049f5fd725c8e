/*
 * Sends badge commands to the "system/setting" topic. clearBadge resets the badge for
 * APushClient's own app key and client ID, and reduceBadge lowers it by a given count. Each builds
 * its request through UndoRequestQueue and falls back to the pending queue when it cannot publish.
 * Exceptions are logged, not thrown.
 */
package com.selmelin.push.sdk.receiver;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.model.request.BadgeVO;
import com.selmelin.push.sdk.model.request.BaseVO;

public class BadgeService {

    private static volatile BadgeService instance;

    private BadgeService() {

    }

    /**
     * 单例模式
     */
    public static BadgeService getInstance() {
        if (instance == null) {
            synchronized (BadgeService.class) {
                if (instance == null) {
                    instance = new BadgeService();
                }
            }
        }

        return instance;
    }

    /**
     * 清除角标
     */
    public void clearBadge() {
        try {
            BaseVO baseVO = new BaseVO(APushClient.appKey, APushClient.clientId);
            JSONObject request = UndoRequestQueue.buildRequest("clearBadge", baseVO);
            //mqtt连接成功，并且已经注册，才能发布消息
            if (APushClient.isConnected() && RegisterManager.getInstance().isMqttRegistered()) {
                // Clearing publishes directly only when the device is both connected and
                // MQTT-registered.
                APushClient.connection.sendEvent("system/setting", request);
            } else {//放入发布队列
                UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("system/setting", request));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 按数量减小角标
     * @param num 角标数量
     */
    public void reduceBadge(String appKey, String clientId, int num) {
        try {
            BadgeVO badgeVO = new BadgeVO(appKey, clientId);
            // num is passed through as given; no range check is applied here.
            badgeVO.setReduceBadge(num);
            JSONObject request = UndoRequestQueue.buildRequest("reduceBadge", badgeVO);
            //mqtt连接成功，才能发布消息
            if (APushClient.isConnected()) {
                // Unlike clearBadge, only the connection is checked before publishing, not
                // registration.
                APushClient.connection.sendEvent("system/setting", request);
            } else {//放入发布队列
                UndoRequestQueue.addPendingRequest(UndoRequestQueue.buildUndoRequest("system/setting", request));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
