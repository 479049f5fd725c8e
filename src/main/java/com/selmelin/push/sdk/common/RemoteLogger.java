/*
 * Hands log text to LogTask on its own single-threaded executor, so callers never wait on
 * delivery. Nothing is queued before init creates the executor or after release clears it; log and
 * logException are then no-ops. Failures here go to Logger, which prints only when debug is on.
 */
package com.selmelin.push.sdk.common;

import com.selmelin.push.sdk.client.task.LogTask;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemoteLogger {


    private static ExecutorService executor;

    public static void log(String msg) {
        try {
            if (executor != null) {
                executor.execute(new LogTask(msg));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public synchronized static void init() {
        try {
            if (executor == null) {
                // One worker with up to 1024 queued tasks; overflow is reported through Logger and
                // the task is dropped.
                executor = new ThreadPoolExecutor(1,
                        1,
                        0,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(1024),
                        new RejectedExecutionHandler() {
                            @Override
                            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                                // Exceptions in the handler are swallowed so a rejected log never
                                // throws back into the caller of execute.
                                try {
                                    Logger.log("Task " + r.toString() + " rejected from " + executor.toString());
                                } catch (Exception e) {

                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void logException(Throwable e) {
        try {
            String msg = "SDK异常信息:";
            // A null throwable still sends the bare prefix text.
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

            if (executor != null) {
                executor.execute(new LogTask(msg));
            }
        } catch (Exception e1) {
            Logger.logException(e);
        }
    }

    /**
     * Tasks already queued still run after shutdown; later calls are ignored once executor is
     * null.
     */
    public static void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
