/*
 * Eager singleton that writes log lines to LoggerDao and reads them back in pages.
 */
package com.selmelin.push.sdk.receiver;

import com.selmelin.push.sdk.database2.LoggerDao;
import com.selmelin.push.sdk.model.APushLogger;

import java.util.List;

/**
 * 本地日志：RemoteLogger 写入的日志行保存在 ApexPushLogger 表中，reportLog 命令分页读出
 */
public class LocalLogger {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static LocalLogger instance = new LocalLogger();

    private LoggerDao loggerStore = new LoggerDao();

    private LocalLogger() {
    }

    public static LocalLogger getInstance() {
        return instance;
    }

    /**
     * Returns whatever LoggerDao.saveLog returns for the saved line.
     */
    public long write(String content) {
        return loggerStore.saveLog(content);
    }

    public List<APushLogger> queryLogs(long timestamp, int pageIndex, int pageSize) {
        return loggerStore.queryLogs(timestamp, pageIndex, pageSize);
    }
}
