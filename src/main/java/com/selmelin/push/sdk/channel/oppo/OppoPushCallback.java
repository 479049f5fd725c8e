/*
 * Receives OPPO registration results: a successful register id is sent on as the OPPO token, and
 * failures are recorded in TokenErrorCollector.
 */
package com.selmelin.push.sdk.channel.oppo;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.dispatch.PushEventSender;
import com.selmelin.push.sdk.receiver.TokenErrorCollector;

/**
 * OPPO 注册结果回调：注册ID作为通道 token 上报，失败记录到 TokenErrorCollector
 */
public class OppoPushCallback implements ICallBackResultService {

    @Override
    public void onRegister(int responseCode, String registerID) {
        // Only responseCode 0 counts as success; any other code is logged and recorded with the
        // code as text, e.g. 14 becomes "14".
        if (responseCode == 0) {
            PushEventSender.sendToken("OPPO", registerID);
        } else {
            Logger.log("OPPO渠道获取token失败：" + responseCode);
            TokenErrorCollector.getInstance().addError("获取oppo渠道token失败", String.valueOf(responseCode), "OPPO");
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        // The message is joined to the fixed text; unlike onRegister, nothing is written to Logger
        // here.
        TokenErrorCollector.getInstance().addError("获取oppo渠道token失败：" + message, String.valueOf(errorCode), "OPPO");
    }
}
