/*
 * Checks the SDK directly, without the Dart side. It covers configureHttp and configureMqtt
 * refusing incomplete options, how each SSL mode verifies the server, status-report throttling,
 * and when dictionaries are fetched rather than read from storage. Before each test the client is
 * re-initialised, any HTTP option is cleared, and callback intents are collected in events. Every
 * server started is tracked and stopped afterwards.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Intent;

import com.selmelin.push.sdk.api.APushAyncCallback;
import com.selmelin.push.sdk.api.APushDict;
import com.selmelin.push.sdk.api.APushHttpOption;
import com.selmelin.push.sdk.api.APushOptions;
import com.selmelin.push.sdk.api.APushSyncResult;
import com.selmelin.push.sdk.api.ApushEntity;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.model.request.BaseVO;
import com.selmelin.push.sdk.receiver.ApiClient;
import com.selmelin.push.sdk.receiver.ConnectStatus;
import com.selmelin.push.sdk.receiver.DictService;
import com.selmelin.push.sdk.util.http.HttpResponse;
import com.selmelin.push.server.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

/** The rules J25 and J26 rest on: the server options' checks and what answers from HTTP. */
@RunWith(RobolectricTestRunner.class)
public class ServerOptionRulesTest {
    /**
     * Every server started here is recorded so the teardown can stop it.
     */
    private final List<PushServer> servers = new ArrayList<>();
    private final List<Intent> events = new ArrayList<>();

    @Before
    public void initSdk() {
        APushClient.initialize(RuntimeEnvironment.getApplication(), "app1");
        // Cleared so an option configured in an earlier test cannot satisfy the null check in the
        // first test.
        APushClient.httpOption = null;
        APushClient.eventCallback = events::add;
    }

    @After
    public void stopServers() throws Exception {
        // Unhooked before the servers stop, so late callbacks are not collected.
        APushClient.eventCallback = null;
        for (PushServer server : servers) {
            server.stop();
        }
    }

    @Test
    public void configureHttpStoresNothingWithoutHostOrTheStoreItsModeNeeds() {
        // Three refusals: an empty host, mode 1 with no trust store, and mode 2 given only a trust
        // store. None of them replaces the null.
        APushClient.configureHttp(new APushHttpOption.Builder().host("").port(1).build());
        APushClient.configureHttp(new APushHttpOption.Builder().host("127.0.0.1").ssl(true).sslMode(1).build());
        APushClient.configureHttp(new APushHttpOption.Builder().host("127.0.0.1").ssl(true).sslMode(2)
                .trustStore(new ByteArrayInputStream(new byte[0])).build());

        assertNull(APushClient.httpOption);
    }

    @Test
    public void sslModesCheckTheServerAsConfigured() throws Exception {
        // Mode 0 takes a server certificate no store vouches for.
        int port = https(new Certificates("127.0.0.1"));
        // The certificate is not vouched for by any store, yet mode 0 still gets a 200.
        APushClient.configureHttp(new APushHttpOption.Builder().host("127.0.0.1").port(port).ssl(true).sslMode(0).build());
        assertEquals(200, status().getStatusCode());

        // Mode 1 checks it against the trust store and, when given, the ignore domain.
        Certificates named = new Certificates("push.test");
        port = https(named);
        APushClient.configureHttp(new APushHttpOption.Builder().host("127.0.0.1").port(port).ssl(true).sslMode(1)
                .trustStore(new FileInputStream(named.caPem)).build());
        assertThrows(Exception.class, this::status);
        APushClient.configureHttp(new APushHttpOption.Builder().host("127.0.0.1").port(port).ssl(true).sslMode(1)
                .sslDomain("push.test").trustStore(new FileInputStream(named.caPem)).build());
        assertEquals(200, status().getStatusCode());
    }

    @Test
    public void connectStatusIsReportedOnceInTenMinutesWhenCached() throws Exception {
        // Two "up" reports in a row produce a single status request.
        PushServer server = http();
        ConnectStatus.getInstance().reportStatus(true);
        ConnectStatus.getInstance().reportStatus(true);
        assertEquals(1, server.requests("status").size());

        // The "down" report is request 2. mqtt_connect_error is then set 600_001 ms back, 1 ms
        // past ten minutes, so the next "up" is sent as request 3.
        ConnectStatus.getInstance().reportStatus(false);
        APushClient.prefs.put("mqtt_connect_error", System.currentTimeMillis() - 600_001L);
        ConnectStatus.getInstance().reportStatus(true);
        assertEquals(3, server.requests("status").size());
    }

    @Test
    public void dictionaryIsFetchedOnlyWhenNoneIsStored() throws Exception {
        PushServer server = http();
        // Nothing is stored and the server has nothing released, so one fetchSetting runs and the
        // result is -1 with its no-data note.
        APushSyncResult<APushDict> none = DictService.getInstance().getDictSync(new String[]{"msgType"}, 5);
        assertEquals(-1, none.getCode());
        assertEquals("暂无数据", none.getNote());
        assertEquals(1, server.requests("fetchSetting").size());

        // Once a dictionary is saved, the async call is answered from storage and the request
        // count stays at 1.
        DictService.getInstance().saveDicts(HttpApiTest.dicts("msgType"));
        CompletableFuture<List<APushDict>> stored = new CompletableFuture<>();
        DictService.getInstance().getDictAsync(new String[]{"msgType"}, new APushAyncCallback<APushDict>() {
            @Override
            public void onSuccess(int code, String note, List<APushDict> records) {
                // A code other than 1 completes the future with null rather than records.
                stored.complete(code == 1 ? records : null);
            }

            @Override
            public void onFailure(Throwable error) {
                stored.completeExceptionally(error);
            }
        });
        assertEquals("msgType-value", stored.get().get(0).getValue());
        assertEquals(1, server.requests("fetchSetting").size());
    }

    @Test
    public void configureMqttRefusesMissingAddressesOrCredentials() {
        // Each option set lacks one thing: an address, a password for type 1, a CA for type 2, or
        // a key password for type 3.
        APushOptions noAddress = new APushOptions();
        APushOptions noPassword = options(1);
        noPassword.setUserName("u");
        APushOptions noCa = options(2);
        APushOptions noKeyPassword = options(3);
        noKeyPassword.setClientKeyInputStream(new ByteArrayInputStream(new byte[0]));
        for (APushOptions options : new APushOptions[]{noAddress, noPassword, noCa, noKeyPassword}) {
            APushClient.configureMqtt(options);
        }
        // Refusals are reported through callbacks that may arrive later, so the test waits up to 5
        // s for all four. The TreeSet makes their order irrelevant.
        DartSide.waitFor(() -> events.size() == 4, 5000);

        Set<String> notes = new TreeSet<>();
        for (Intent event : events) {
            assertEquals(-1, ((ApushEntity) event.getSerializableExtra("APUSH_CALLBACK")).getCode());
            notes.add(((ApushEntity) event.getSerializableExtra("APUSH_CALLBACK")).getNote());
        }
        assertEquals(new TreeSet<>(List.of("EMQ服务连接失败:连接地址为空", "EMQ服务连接失败:用户名密码为空",
                "EMQ服务连接失败:CA证书未配置", "EMQ服务连接失败:客户端证书或者客户端证书密码未配置")), notes);
        // No connection is created for any of the refused option sets.
        assertNull(APushClient.connection);
    }

    private static APushOptions options(int authenticateType) {
        APushOptions options = new APushOptions();
        options.setServerUrls(new String[]{"tcp://127.0.0.1:1"});
        options.setAuthenticateType(authenticateType);
        return options;
    }

    private int https(Certificates certs) throws Exception {
        PushServer server = new PushServer().start();
        servers.add(server);
        // HTTPS with the given certificates; the returned port is where the client is pointed.
        return server.startHttp(0, certs.serverContext());
    }

    /** A server stand-in serving plain HTTP, with the SDK's client configured for it. */
    private PushServer http() throws Exception {
        PushServer server = new PushServer().start();
        servers.add(server);
        // Plain HTTP, because no SSL context or ssl flag is given.
        APushClient.configureHttp(new APushHttpOption.Builder().host("127.0.0.1").port(server.startHttp(0, null)).build());
        return server;
    }

    private HttpResponse status() throws Exception {
        // Posts a status event carrying appKey and clientId. The SSL test uses it as a probe of
        // whether the handshake succeeds.
        return ApiClient.getInstance().postEvent("status", new BaseVO(APushClient.appKey, APushClient.clientId));
    }
}
