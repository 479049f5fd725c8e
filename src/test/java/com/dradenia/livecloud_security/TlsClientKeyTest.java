/*
 * Runs certificate mode 1 against a TLS broker that requires a client certificate: the CA's BKS
 * store goes in derPath, and the client PKCS#12 file and its password go in p12Path and
 * p12Password. The test passes when the connect event reports the ssl host, the subscribe event
 * reports code 1 and no connect error was recorded.
 */
package com.dradenia.livecloud_security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Map;

/** J26, certificate mode 1: the client key from p12Path gets in where the broker requires one. */
public class TlsClientKeyTest extends AppTest {

    @Test
    public void clientKeyConnectsWhereTheBrokerRequiresOne() throws Exception {
        Certificates certs = new Certificates("127.0.0.1");
        // true starts the broker in the mode that demands a client certificate.
        int port = certs.startBroker(true);
        try {
            Map<String, Object> args = TlsTest.tlsArgs(port);
            args.put("certificateMode", 1);
            args.put("derPath", certs.caBks);
            args.put("p12Path", certs.clientP12);
            args.put("p12Password", Certificates.PASSWORD);
            dart.call("init", args);
            dart.call("connect", null);

            assertEquals("ssl://127.0.0.1", dart.event("ApexPushConnected").get("host"));
            assertEquals(1, dart.event("ApexPushSubscribeTopic").get("code"));
            assertNull(dart.find("ApexPushConnectError"));
        } finally {
            certs.stopBroker();
        }
    }
}
