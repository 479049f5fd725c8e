package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.Map;

/**
 * J26, certificate mode 0: init with tls and the CA's BKS store connects to a TLS broker. (The SDK
 * keeps its first TLS factory, so mode 1 has a class, and so a JVM, of its own.)
 */
public class TlsTest extends AppTest {

    @Test
    public void caStoreConnectsOverTls() throws Exception {
        Certificates certs = new Certificates("127.0.0.1");
        int port = certs.startBroker(false);
        try {
            Map<String, Object> args = tlsArgs(port);
            args.put("certificateMode", 0);
            args.put("derPath", certs.caBks);
            dart.call("init", args);
            dart.call("connect", null);

            assertEquals("ssl://127.0.0.1", dart.event("ApexPushConnected").get("host"));
            assertEquals(1, dart.event("ApexPushSubscribeTopic").get("code"));
            assertNull(dart.find("ApexPushConnectError"));
        } finally {
            certs.stopBroker();
        }
    }

    /** The init arguments for a TLS broker on loopback at port. */
    static Map<String, Object> tlsArgs(int port) {
        Map<String, Object> args = initArgs(port);
        ((JSONObject) ((java.util.List<?>) args.get("host")).get(0)).put("host", "ssl://127.0.0.1");
        args.put("tls", true);
        return args;
    }
}
