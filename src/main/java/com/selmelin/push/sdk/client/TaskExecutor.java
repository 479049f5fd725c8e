/*
 * Runs the SDK's background Runnables on one shared, lazily created thread pool. Callers get it
 * through getInstance and hand work to execute. shutdown stops the pool and clears the singleton,
 * so the next getInstance builds a new instance with its own pool. Rejections and submission
 * errors are logged and never thrown to the caller.
 */
package com.selmelin.push.sdk.client;

import com.selmelin.push.sdk.common.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile TaskExecutor instance;

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a pool.
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * 有界队列；任务被拒绝时记录日志。
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 16, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1024),
            Executors.defaultThreadFactory(),
            new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    try {
                        Logger.log("Task " + r.toString() + " rejected from " + executor.toString());
                    } catch (Exception ignored) {
                    }
                }
            });

    public void execute(Runnable runnable){
        try {
            executor.execute(runnable);
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    public void shutdown() {
        try {
            if (executor != null) {
                executor.shutdown();
                executor = null;
                instance = null;
            }
        }catch (Exception e){
            Logger.logException(e);
        }
    }
}
