/*
 * Applies pushed settings when the response code is positive by passing the whole message to
 * SettingManager. Otherwise it only logs the server's note.
 */
package com.selmelin.push.sdk.dispatch.handlers;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.dispatch.MessageHandler;
import com.selmelin.push.sdk.receiver.SettingManager;

/**
 * 保存推送设置
 */
public class ReleaseSettingHandler implements MessageHandler {

    @Override
    public void handle(JSONObject message) {
        if (message != null) {
            int code = message.getIntValue("code");
            String note = message.getString("note");
            // Code 0 counts as failure, and so does a missing code, which reads as 0.
            if (code > 0) {
                SettingManager.getInstance().updateSettings(message, true);
            } else {
                Logger.log("ReleaseSettingParser saveSetting 失败：" + note);
            }
        }
    }
}
