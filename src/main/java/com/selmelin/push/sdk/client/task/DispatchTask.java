/*
 * Routes one incoming JSON payload to the handler that HandlerFactory returns for its key and runs
 * it on the pool thread. An unknown key yields no handler, and the payload is dropped without
 * logging. IOExceptions are logged locally and remotely, other exceptions only locally.
 */
package com.selmelin.push.sdk.client.task;

import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.dispatch.HandlerFactory;
import com.selmelin.push.sdk.dispatch.MessageHandler;

import java.io.IOException;

public class DispatchTask implements Runnable {

    private JSONObject payload;
    private String key;

    public DispatchTask(JSONObject payload, String key){
        this.payload = payload;
        this.key = key;
    }

    @Override
    public void run() {
        MessageHandler handler = null;
        try {
            handler = HandlerFactory.createHandler(key);
            if (handler != null) {
                handler.handle(payload);
            }
        } catch (IOException e){
            Logger.logException(e);
            RemoteLogger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
