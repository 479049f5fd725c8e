/*
 * Fetches this client's settings from the server using a basic request built from appKey, clientId
 * and a new request id. When the reply has a positive code, the whole response object is passed to
 * SettingManager. When the code is 0 or negative, the server's note is sent to RemoteLogger. A
 * null response or a non-200 status is ignored without logging.
 */
package com.selmelin.push.sdk.command.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.util.http.HttpResponse;
import com.selmelin.push.sdk.device.IdGenerator;
import com.selmelin.push.sdk.model.request.BaseVO;
import com.selmelin.push.sdk.receiver.ApiClient;
import com.selmelin.push.sdk.receiver.SettingManager;

/**
 * 从服务端拉取配置
 */
public class FetchSettingHandler implements CommandHandler {
    @Override
    public String handle(int id, String method, JSONObject jsonObject) throws Exception {
        BaseVO vo = new BaseVO(APushClient.appKey, APushClient.clientId);
        vo.setRequestId(IdGenerator.nextId());
        HttpResponse response = ApiClient.getInstance().postEvent("fetchSetting", vo);
        if (response != null) {
            if (response.getStatusCode() == 200) {
                String result = response.getBody();
                // An empty body stops processing here, before parsing, so an empty reply neither
                // updates settings nor logs anything.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject respObject = JSONObject.parseObject(result);
                    String note = respObject.getString("note");
                    // The note is read before this check so that it is available for the failure
                    // log. For example, a reply with code 0 and note "x" logs the text followed by
                    // "x".
                    if (respObject.getIntValue("code") > 0) {
                        SettingManager.getInstance().updateSettings(respObject, false);
                    } else {
                        RemoteLogger.log("查询字段数据失败：" + note);
                    }
                }
            }
        }

        return "fetchSetting";
    }
}
