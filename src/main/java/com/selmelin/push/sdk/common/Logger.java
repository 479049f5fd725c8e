/*
 * Writes debug messages to logcat and, once init has run, appends them to a dated file through a
 * single-threaded executor running FileLogTask. Everything is gated on debugEnabled, so with it
 * false, log and logException do nothing. init picks yyyyMMdd-apush.log in the parent of the
 * external cache directory and queues a cleanup that deletes other -apush.log files, keeping
 * today's and the two previous days'. After release, messages go to logcat only until init runs
 * again.
 */
package com.selmelin.push.sdk.common;

import android.app.Application;
import android.util.Log;

import com.selmelin.push.sdk.client.task.FileLogTask;
import com.selmelin.push.sdk.device.DateUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 日志工具
 */
public class Logger {

    private static String TAG = "APUSH-LOGGER";

    // 是否输出调试日志
    private static boolean debugEnabled = false;

    private static ExecutorService logExecutor;

    private static File logFile;

    public static void setDebugEnabled(boolean enable) {
        debugEnabled = enable;
    }

    /**
     * setDebugEnabled(true) must come before this call, or no file logging is set up. It runs only
     * once while both fields are set. Any exception is caught and leaves file logging off.
     */
    public synchronized static void init(final Application application) {
        try {
            if (!debugEnabled) {
                return;
            }
            if (logExecutor != null && logFile != null) {
                return;
            }
            // getExternalCacheDir can return null; the resulting exception is caught below and
            // file logging stays off.
            final File baseFile = application.getExternalCacheDir().getParentFile();
            // The date is fixed here, so a long-running process keeps writing to the file named
            // for the day init ran.
            final String fileName = DateUtil.format("yyyyMMdd");
            String logPath = baseFile.getPath() + File.separator + fileName + "-apush.log";
            File file = new File(logPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            logFile = file;
            // One worker and a queue of 1024 tasks; the empty rejection handler silently drops
            // messages once the queue is full.
            logExecutor = new ThreadPoolExecutor(1,
                    1,
                    0,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(1024),
                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        }
                    });
            logExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        long currentTimeMillis = System.currentTimeMillis();
                        // 86400000 ms is one day, so the two names are the dates one and two days
                        // before now.
                        String yesterdayName = DateUtil.format(currentTimeMillis - 86400000L, "yyyyMMdd");
                        String dayBeforeName = DateUtil.format(currentTimeMillis - 2 * 86400000L, "yyyyMMdd");
                        File[] files = baseFile.listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                File logFile = files[i];
                                if (logFile.isDirectory()) {
                                    continue;
                                }
                                String name = logFile.getName();
                                if (name.endsWith("-apush.log")) {
                                    // Only the text before the first "-" is compared, so
                                    // "a-b-apush.log" is judged by "a".
                                    String[] temp = name.split("-");
                                    String logFileName = temp[0];
                                    // Any -apush.log file whose prefix matches none of the three
                                    // names is deleted, including prefixes that are not dates.
                                    if (!logFileName.equals(fileName) && !logFileName.equals(yesterdayName) && !logFileName.equals(dayBeforeName)) {
                                        logFile.delete();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // This routes the error back onto the same executor as a file log task.
                        logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    public static void log(String message) {
        if (debugEnabled) {
            if (logExecutor != null) {
                // FileLogTask gets whichever file init last set.
                logExecutor.execute(new FileLogTask(message, logFile));
            }
            Log.i(TAG, message);
        }
    }

    public static void logException(Throwable e) {
        if (debugEnabled) {
            String msg = "SDK异常信息:";
            if (e != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                try {
                    e.printStackTrace(pw);
                    msg += sw.toString();
                } finally {
                    pw.close();
                }
            }
            if (logExecutor != null) {
                logExecutor.execute(new FileLogTask(msg, logFile));
            }
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * logFile is kept, but with logExecutor null a later init sets file logging up again.
     */
    public static void release() {
        if (logExecutor != null) {
            logExecutor.shutdown();
            logExecutor = null;
        }
    }

}
