/*
 * On a successful reply, stores the fixed SDK version string in the client's preferences (the same
 * value the mqtt registration path writes) and returns no event name.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.common.APushClient;

public class SetSdkVersionHandler implements CommandHandler{
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        if (code > 0) {
            APushClient.prefs.put("sdk_version", "1.9.1");
        }
        return "";
    }
}
