/*
 * Lazily creates one shared object that posts work to the main-thread Handler and reports whether
 * the caller is already on the main thread.
 */
package com.selmelin.live_push.utils;

import android.os.Handler;
import android.os.Looper;

public class UIThread {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UIThread() {

    }

    private volatile static UIThread instance;

    public static UIThread getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the locked second check stops two threads from each creating one.
        if (instance== null) {
            synchronized (UIThread.class) {
                if (instance== null) {
                    instance= new UIThread();
                }
            }
        }
        return instance;
    }

    public boolean isMainThread() {
        // Compares thread ids of the main looper's thread and the calling thread.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    public void runOnUiThread(Runnable runnable) {
        // Queues the runnable even when called on the main thread, so it runs later and not
        // inline. removeRunner can cancel it only before it runs.
        handler.post(runnable);
    }

    public void removeRunner(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
