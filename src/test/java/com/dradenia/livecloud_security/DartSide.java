/*
 * Acts as the Flutter side of the plugin for tests. Method calls go out on "live_push" through the
 * given messenger, and every success event on "live_push_event" is appended to one shared list. A
 * call blocks by repeatedly idling Robolectric's main looper, because the plugin posts its replies
 * and events there. event and find search the collected list by its clientEvent key, and waitFor
 * is the polling helper that the tests also call directly.
 */
package com.dradenia.livecloud_security;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart side of the app: method calls on "live_push", events from "live_push_event".
 * Waiting runs the main looper, where the plugin posts its events.
 */
public class DartSide {
    /**
     * Copy-on-write, so iterating in find or in a test's stream never throws
     * ConcurrentModificationException if an event lands meanwhile. Tests clear it so that later
     * lookups see only newer events.
     */
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    private final BinaryMessenger messenger;

    public DartSide(BinaryMessenger messenger) {
        this.messenger = messenger;
        // Registered in the constructor so no event sent after construction is missed. Error and
        // end-of-stream are dropped, so the list holds only success payloads.
        messenger.listen("live_push_event", new EventChannel.EventSink() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object event) {
                // Each payload is assumed to be a map; any other type fails this cast.
                events.add((Map<String, Object>) event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    /** The reply map; an error reply comes back as {error, message}. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> call(String method, Object arguments) {
        // Whichever Result callback fires completes it. Errors and notImplemented are turned into
        // maps, so callers read the same shape either way.
        CompletableFuture<Object> reply = new CompletableFuture<>();
        messenger.invokeMethod("live_push", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.complete(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.complete(Map.of("error", errorCode, "message", errorMessage));
            }

            @Override
            public void notImplemented() {
                reply.complete(Map.of("error", "notImplemented"));
            }
        });
        // Replies arrive on the main looper, so waiting has to run it. After 30 s it stops, and
        // getNow(null) then yields null.
        waitFor(reply::isDone, 30_000);
        return (Map<String, Object>) reply.getNow(null);
    }

    /** The first event with this clientEvent, waiting for it to arrive. */
    public Map<String, Object> event(String clientEvent) {
        // waitFor does not hand back the match, so it is looked up again. The result is null if
        // nothing arrives within 30 s.
        waitFor(() -> find(clientEvent) != null, 30_000);
        return find(clientEvent);
    }

    /**
     * Scans in arrival order and returns the first match, or null. After a clear, a repeat of an
     * earlier event can therefore be found.
     */
    public Map<String, Object> find(String clientEvent) {
        for (Map<String, Object> event : events) {
            if (clientEvent.equals(event.get("clientEvent"))) {
                return event;
            }
        }
        return null;
    }

    /**
     * Returns silently on timeout; the caller's assertion is what fails. Each round drains the
     * main looper and sleeps 20 ms, so 10_000 ms allows about 500 rounds.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turned into an unchecked exception so callers need not declare
                // InterruptedException.
                throw new IllegalStateException(e);
            }
        }
        // One last drain runs tasks posted during the final check, even when the condition was
        // already true.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
