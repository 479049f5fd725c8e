/*
 * Handles the reply to a notice on/off request. For a successful reply that is not a settings
 * echo, it saves the allowed value as a rejectNotice event, and it always returns the
 * reject-notice callback name.
 */
package com.selmelin.push.sdk.core.command.response.handler;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.model.APushEvent;
import com.selmelin.push.sdk.receiver.EventManager;

public class RejectNoticeHandler implements CommandHandler {
    @Override
    public String handle(int code, String note, JSONObject content) throws Exception {
        try {
            // Null content is checked here and treated as a failure rather than throwing.
            if (code > 0 && content != null) {
                boolean isSetting = content.getBooleanValue("isSetting");
                if (!isSetting) {
                    // No delByField is set, and allowed is stored as sent, with no conversion.
                    APushEvent eve = new APushEvent.Builder()
                            .eventType("rejectNotice")
                            .eventName("notice")
                            .status("1")
                            .propValue(content.getString("allowed"))
                            .build();
                    boolean suc = EventManager.getInstance().updateEvent(eve);
                    Logger.log("消息接收状态保存保存结果：" + suc);
                }
            } else {
                Logger.log("消息接收状态设置失败：" + note);
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so the callback name is still returned.
            Logger.logException(e);
        }
        return IApushEventCallback.RejectNotice;
    }
}
