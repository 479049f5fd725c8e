/*
 * Checks the shared MQTT connection and reconnects it when it exists but is down; when it is
 * already connected nothing happens. A missing connection is turned into an exception so it takes
 * the same path as a failed connect: local and remote logging, then a ConnectError event with code
 * -1 and the error text as note.
 */
package com.selmelin.push.sdk.client.task;

import com.selmelin.push.sdk.api.IApushEventCallback;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;

public class ConnectCheckTask implements Runnable{

    @Override
    public void run() {
        try {
            if (APushClient.connection != null && !APushClient.connection.isConnected()) {
                APushClient.connection.connect();
            } else if (APushClient.connection == null) {
                throw new Exception("mqttClient为空");
            }
        } catch (Exception e) {
            String err = "EMQX服务连接异常：" + e.getMessage();
            Logger.logException(e);
            RemoteLogger.log(err);
            // 连接异常通知（code: -1）
            ApushEntity.Builder builder = new ApushEntity.Builder();
            builder.code(-1);
            builder.note(err);
            APushClient.dispatchEvent(IApushEventCallback.ConnectError, builder.build());
        }
    }
}
