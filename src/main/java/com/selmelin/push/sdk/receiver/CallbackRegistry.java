/*
 * Keeps two process-wide concurrent maps keyed by a string id, one of count-down latches and one
 * of async callbacks, so one thread can register a waiter under an id and another can look it up.
 */
package com.selmelin.push.sdk.receiver;

import com.selmelin.push.sdk.api.APushAyncCallback;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class CallbackRegistry {
    private static ConcurrentHashMap<String, CountDownLatch> latches = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, APushAyncCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * A second put under the same id replaces the earlier latch; entries stay until removeLatch is
     * called.
     */
    public static void putLatch(String id, CountDownLatch latch) {
        latches.put(id, latch);
    }

    public static CountDownLatch getLatch(String id) {
        return latches.get(id);
    }

    public static void removeCallback(String id) {
        callbacks.remove(id);
    }

    public static void removeLatch(String id) {
        latches.remove(id);
    }

    public static void putCallback(String id, APushAyncCallback callback) {
        callbacks.put(id, callback);
    }

    public static APushAyncCallback getCallback(String id) {
        return callbacks.get(id);
    }
}
