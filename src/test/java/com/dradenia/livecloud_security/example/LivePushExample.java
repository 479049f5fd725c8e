package com.dradenia.livecloud_security.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradenia.livecloud_security.DartSide;
import com.dradenia.livecloud_security.MainActivity;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.server.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as Android does (Robolectric starts MainActivity) next to the push server
 * stand-in, and plays the Dart side from a JSON file of steps (-Dsteps=file):
 * {"call": method, "args": ...} sends a method call on "live_push" and prints the reply;
 * {"server": "push"|"innerPush"|"publish"|"releaseSetting", ...} hands a step to the server
 * ("clientId": "self" is this app's client); {"wait": ms} waits. Events on "live_push_event" are
 * printed as they arrive. Not a test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePushExample {

    @Test
    public void run() throws Exception {
        JSONArray steps = JSON.parseArray(new String(Files.readAllBytes(Paths.get(
                System.getProperty("steps", "src/test/resources/example/steps.json")))));
        PushServer server = new PushServer().start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
        int printed = 0;
        for (int i = 0; i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.containsKey("call")) {
                System.out.println("call  " + step.getString("call") + " " + JSON.toJSONString(step.get("args")));
                System.out.println("reply " + JSON.toJSONString(dart.call(step.getString("call"), dartValue(step.get("args")))));
            } else if (step.containsKey("server")) {
                System.out.println("server " + step.toJSONString());
                server(server, step);
            } else {
                DartSide.waitFor(() -> false, step.getLongValue("wait"));
            }
            DartSide.waitFor(() -> false, 100);
            for (; printed < dart.events.size(); printed++) {
                System.out.println("event " + JSON.toJSONString(dart.events.get(printed)));
            }
        }
        server.stop();
    }

    private static void server(PushServer server, JSONObject step) throws Exception {
        String clientId = "self".equals(step.getString("clientId")) ? APushClient.clientId : step.getString("clientId");
        switch (step.getString("server")) {
            case "push":
            case "innerPush":
                server.push(step.getString("server"), clientId, step.getString("aliasType"), step.getString("alias"),
                        step.getString("title"), step.getString("content"), step.getJSONObject("extras"));
                break;
            case "publish":
                server.publish(clientId, step.getString("action"));
                break;
            case "releaseSetting":
                server.releaseSetting(clientId, step.getLongValue("releaseTime"), step.getJSONArray("dictArr"), step.getJSONArray("settingArr"));
                break;
            default:
                throw new IllegalArgumentException("unknown server step " + step);
        }
    }

    /**
     * JSON as the Dart side sends it: maps, lists, strings, booleans; whole numbers as Flutter's
     * codec delivers them, an Integer when the value fits in 32 bits, else a Long.
     */
    private static Object dartValue(Object json) {
        if (json instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            ((Map<?, ?>) json).forEach((k, v) -> map.put((String) k, dartValue(v)));
            return map;
        }
        if (json instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) json).forEach(v -> list.add(dartValue(v)));
            return list;
        }
        if (json instanceof Integer || json instanceof Long) {
            long value = ((Number) json).longValue();
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return json;
    }
}
