/*
 * Tests the vendor channel and upkeep rules directly against the SDK under Robolectric, without
 * Flutter. It covers which maker branch runs, what the vendor callbacks send, how register replies
 * are cached, what the status report holds and how the foreground monitor counts started
 * activities. sdk() initialises APushClient before each test, clears the token error collector and
 * routes every SDK callback intent into received. The VivoDevice and HonorDevice shadows replace
 * the vendor push clients only for the test whose Config names them, so those SDKs report support
 * and hand back fixed tokens.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.selmelin.push.sdk.api.APushOptions;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.callback.ForegroundMonitor;
import com.selmelin.push.sdk.channel.oppo.OppoPushCallback;
import com.selmelin.push.sdk.channel.vivo.VivoPushIntentActivity;
import com.selmelin.push.sdk.channel.xiaomi.XiaomiMessageReceiver;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.core.command.response.handler.RegisterTokenHandler;
import com.selmelin.push.sdk.model.TokenError;
import com.selmelin.push.sdk.model.request.CheckStatusVO;
import com.selmelin.push.sdk.receiver.ConnectStatus;
import com.selmelin.push.sdk.receiver.RegisterManager;
import com.selmelin.push.sdk.receiver.TokenErrorCollector;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The rules the vendor channel and upkeep jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class VendorRulesTest {
    // Events come from the SDK's pool threads, several at once.
    private final List<Intent> received = Collections.synchronizedList(new ArrayList<>());
    private Application app;

    @Before
    public void sdk() {
        app = RuntimeEnvironment.getApplication();
        APushClient.initialize(app, "app1");
        TokenErrorCollector.getInstance().getErrors().clear();
        // eventCallback is static, so each test's list replaces the previous test's.
        APushClient.eventCallback = received::add;
    }

    @Test
    public void eachMakerTakesItsOwnBranchWhenItsChannelIsEnabled() {
        // Built but not set up, only to have an activity to pass to initActivity.
        Activity activity = Robolectric.buildActivity(MainActivity.class).get();
        // maker, enabled meta-data, the channels whose token failures the plain vendor SDKs cause
        String[][] cases = {
                {"vivo", "VIVO_ENABLED", "VIVO"},
                {"OnePlus", "OPPO_ENABLED", "OPPO"},
                {"HONOR", "HONOR_ENABLED", "HONOR HONOR"},
                {"HUAWEI", "HUAWEI_ENABLED", "HUAWEI"},
                {"Xiaomi", "XIAOMI_ENABLED", ""},
                {"vivo", "OPPO_ENABLED", ""},
        };
        for (String[] c : cases) {
            TokenErrorCollector.getInstance().getErrors().clear();
            // Re-initialising after device makes the SDK choose again for the new maker and
            // meta-data; in the last case a vivo maker with only OPPO enabled is expected to cause
            // no error.
            AppTest.device(c[0], c[1]);
            APushClient.initialize(app, "app1");
            APushClient.initActivity(activity);
            // Errors arrive from pool threads, so the joined list is polled until it matches, then
            // asserted with the maker and meta-data as the failure message.
            DartSide.waitFor(() -> errors(TokenError::getErrorMsg).equals(c[2]), 5_000);
            assertEquals(c[0] + " " + c[1], c[2], errors(TokenError::getErrorMsg));
        }
    }

    @Test
    @Config(instrumentedPackages = {"com.vivo.push", "com.hihonor.push.sdk"}, shadows = {VivoDevice.class, HonorDevice.class})
    public void vendorCallbacksSendTheirTokenOnAndCollectTheirFailures() {
        AppTest.device("vivo", "VIVO_ENABLED");
        APushClient.initialize(app, "app1");
        // turnOnPush captured this listener; state 0 is expected to deliver the vivo token, and
        // 30001 to be recorded as a failure branch.
        VivoDevice.listener.onStateChanged(0);
        VivoDevice.listener.onStateChanged(30001);
        AppTest.device("HONOR", "HONOR_ENABLED");
        APushClient.initialize(app, "app1");
        // The Honor token is expected once initActivity runs with the Honor device set.
        APushClient.initActivity(Robolectric.buildActivity(MainActivity.class).get());
        // OPPO and Xiaomi callbacks are called directly: one OPPO success, then OPPO codes -2 and
        // -3 and Xiaomi code 70000001 as failures.
        new OppoPushCallback().onRegister(0, "oppo-token");
        new OppoPushCallback().onRegister(-2, null);
        new OppoPushCallback().onError(-3, "x");
        new XiaomiMessageReceiver().onReceiveRegisterResult(app, new MiPushCommandMessage("register", 70000001, "timeout", null));

        // Exactly three successes are expected, one per channel, each an intent with action 12
        // carrying an ApushEntity under APUSH_CALLBACK.
        DartSide.waitFor(() -> received.size() == 3, 10_000);
        Map<String, String> tokens = new HashMap<>();
        for (Intent intent : received) {
            assertEquals("12", intent.getAction());
            ApushEntity entity = (ApushEntity) intent.getSerializableExtra("APUSH_CALLBACK");
            tokens.put(entity.getChannel(), entity.getToken());
        }
        assertEquals(Map.of("VIVO", "vivo-token", "HONOR", "honor-token", "OPPO", "oppo-token"), tokens);
        // Failures are recorded in call order, with each code as the branch.
        assertEquals("30001 -2 -3 70000001", errors(TokenError::getBranch));
    }

    @Test
    public void registerRepliesCacheTheTokenOfTheirChannel() throws Exception {
        // handle returns the reply's action: 19 for a vendor channel and 9 for mqtt.
        RegisterTokenHandler handler = new RegisterTokenHandler();
        // JPUSH carries its token as thirdToken, the other channels as token.
        assertEquals("19", handler.handle(1, "", JSONObject.parseObject("{\"tokenChannel\":\"JPUSH\",\"thirdToken\":\"jp\"}")));
        assertEquals("19", handler.handle(1, "", JSONObject.parseObject("{\"tokenChannel\":\"OPPO\",\"token\":\"op\"}")));
        // HONOR with isRegistered true, and VIVO with code -1, are not cached, as the asserts
        // below require.
        assertEquals("19", handler.handle(1, "", JSONObject.parseObject("{\"tokenChannel\":\"HONOR\",\"token\":\"ho\",\"isRegistered\":true}")));
        assertEquals("19", handler.handle(-1, "", JSONObject.parseObject("{\"tokenChannel\":\"VIVO\",\"token\":\"vi\"}")));
        assertEquals("9", handler.handle(1, "", JSONObject.parseObject("{\"tokenChannel\":\"mqtt\"}")));

        RegisterManager manager = RegisterManager.getInstance();
        assertTrue(manager.isChannelRegistered("JPUSH", "jp"));
        assertTrue(manager.isChannelRegistered("OPPO", "op"));
        assertFalse(manager.isChannelRegistered("HONOR", "ho"));
        assertFalse(manager.isChannelRegistered("VIVO", "vi"));
        // The mqtt reply sets the MQTT registration flag rather than caching a channel token.
        assertTrue(manager.isMqttRegistered());
    }

    @Test
    public void statusReportCarriesTheTokenErrorsOnlyWhenThereAreSome() {
        // With no errors collected the list is null, not empty.
        assertNull(ConnectStatus.getInstance().buildStatus().getTokenErrorList());

        TokenErrorCollector.getInstance().addError("no service", "isSupportOppo:false", "OPPO");
        CheckStatusVO status = ConnectStatus.getInstance().buildStatus();

        // No connection is open in this test, so conn reads 0.
        assertEquals(0, (int) status.getConn());
        assertEquals("isSupportOppo:false", status.getTokenErrorList().get(0).getBranch());
    }

    @Test
    public void foregroundMonitorClosesOnTheLastStopAndConnectsOnTheFirstStart() {
        APushOptions options = new APushOptions();
        options.setAutoCloseConnection(true);
        // Options and the reconnect flag are set by hand, so stops may close the connection and
        // starts may connect.
        APushClient.options = options;
        APushClient.reconnectOnForeground = true;
        ForegroundMonitor monitor = new ForegroundMonitor();
        Activity main = Robolectric.buildActivity(MainActivity.class).get();
        Activity vivo = Robolectric.buildActivity(VivoPushIntentActivity.class).get();

        // The assert after the second stop of main holds only if this stop, before any start, left
        // the count at zero.
        monitor.onActivityStopped(main);
        monitor.onActivityStarted(main);
        monitor.onActivityStarted(vivo);
        monitor.onActivityStopped(main);
        assertFalse(APushClient.appInBackground);
        // Stopping vivo, the last started activity, sends the app to the background, and starting
        // it again brings it back.
        monitor.onActivityStopped(vivo);
        assertTrue(APushClient.appInBackground);
        monitor.onActivityStarted(vivo);
        assertFalse(APushClient.appInBackground);

        // Without a connection the connect check answers "1" and the close answers "2".
        DartSide.waitFor(() -> received.size() == 3, 5_000);
        // The intents come from pool threads in any order, so their actions are sorted before
        // comparing.
        assertEquals(List.of("1", "1", "2"), received.stream().map(Intent::getAction).sorted().collect(Collectors.toList()));
    }

    /**
     * Joins the chosen field of every collected error with spaces, in the collector's order; empty
     * when there are none.
     */
    private static String errors(Function<TokenError, String> field) {
        return TokenErrorCollector.getInstance().getErrors().stream().map(field).collect(Collectors.joining(" "));
    }

    /** Plays a Vivo device with the vendor's push service. */
    @Implements(value = PushClient.class, isInAndroidSdk = false)
    public static class VivoDevice {
        /**
         * Static so the test can reach the listener the SDK hands to turnOnPush; it stays unset
         * until the SDK turns push on.
         */
        static IPushActionListener listener;

        @Implementation
        protected boolean isSupport() {
            return true;
        }

        @Implementation
        protected void turnOnPush(IPushActionListener pushActionListener) {
            listener = pushActionListener;
        }

        @Implementation
        protected String getRegId() {
            // The token the SDK reads after a successful state change.
            return "vivo-token";
        }
    }

    /** Plays an Honor device with the vendor's push service. */
    @Implements(value = HonorPushClient.class, isInAndroidSdk = false)
    public static class HonorDevice {
        @Implementation
        protected boolean checkSupportHonorPush(android.content.Context context) {
            return true;
        }

        @Implementation
        protected void getPushToken(HonorPushCallback<String> callback) {
            // Answers at once, on the caller's thread, with a fixed token.
            callback.onSuccess("honor-token");
        }
    }
}
