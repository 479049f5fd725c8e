/*
 * Prefixes a message with the bracketed current time and passes it to the LocalLogger singleton;
 * unlike FileLogTask it adds no line terminator itself, and any failure goes to Logger.
 */
package com.selmelin.push.sdk.client.task;

import com.selmelin.push.sdk.common.Logger;
import com.selmelin.push.sdk.device.DateUtil;
import com.selmelin.push.sdk.receiver.LocalLogger;

public class LogTask implements Runnable{

    private String message;

    public LogTask(String message){
        this.message = message;
    }

    @Override
    public void run() {
        try {
            String line = "[" + DateUtil.formatNow("yyyy-MM-dd HH:mm:ss") + "] " + message;
            LocalLogger.getInstance().write(line);
        } catch (Exception e){
            Logger.logException(e);
        }
    }
}
