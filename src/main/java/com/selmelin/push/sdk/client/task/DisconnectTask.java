/*
 * Closes the shared connection and always reports the outcome through a ConnectClosed event sent
 * from the finally block. The code starts at 1 with a success note and becomes -1 only on an
 * exception. A client that is not connected but still has a connection object is therefore
 * reported as closed without any call being made.
 */
package com.selmelin.push.sdk.client.task;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;

public class DisconnectTask implements Runnable {

    @Override
    public void run() {
        String err = "EMQX服务连接关闭成功";
        int code = 1;
        try {
            if (APushClient.isConnected()) {
                Logger.log("关闭EMQ连接");
                APushClient.connection.disconnect();
                // These flags are reset only after disconnect returns, so a failed disconnect
                // leaves them unchanged.
                APushClient.wasConnected = false;
                APushClient.subscribed = false;
                APushClient.reconnectOnForeground = true;
            } else if (APushClient.connection == null) {
                throw new Exception("mqttClient为空");
            }
        } catch (Exception e) {
            code = -1;
            err = "EMQX服务连接关闭异常：" + e.getMessage();
            Logger.logException(e);
            RemoteLogger.logException(e);
        } finally {
            // 连接断开通知（code: 1 成功 / -1 失败）
            ApushEntity.Builder builder = new ApushEntity.Builder();
            builder.code(code);
            builder.note(err);
            APushClient.dispatchEvent(IApushEventCallback.ConnectClosed, builder.build());
        }
    }
}
