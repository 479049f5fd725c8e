/*
 * Starts MainActivity under Robolectric, wraps its Flutter engine's Dart executor in DartSide, and
 * expects a setDebug call to reply with code 1, which shows the plugin was registered when the
 * activity started.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityRegistersThePluginThatAnswersSetDebug() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = new DartSide(activity.getFlutterEngine().getDartExecutor());

        Map<String, Object> reply = dart.call("setDebug", true);

        assertEquals(1, reply.get("code"));
    }
}
