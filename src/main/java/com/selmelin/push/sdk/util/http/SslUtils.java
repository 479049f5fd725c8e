package com.selmelin.push.sdk.util.http;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS socket factories for the three sslMode values of APushHttpOption.
 */
public class SslUtils {

    /**
     * Trusts every server certificate (sslMode 0, no server check).
     */
    public static SSLSocketFactory createDefaultSocketFactory() {
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        return build(null, new TrustManager[]{trustAll});
    }

    /**
     * Trusts the X.509 certificates in the stream (sslMode 1).
     */
    public static SSLSocketFactory createTrustSocketFactory(InputStream trustStore) {
        return build(null, trustManagers(trustStore));
    }

    /**
     * Also presents the key in the PKCS12 client store (sslMode 2). Without a trust store the
     * platform's trusted certificates apply.
     */
    public static SSLSocketFactory createClientSocketFactory(InputStream trustStore, InputStream clientStore, String password) {
        try {
            char[] pwd = password == null ? new char[0] : password.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(clientStore, pwd);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pwd);
            return build(kmf.getKeyManagers(), trustStore == null ? null : trustManagers(trustStore));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static TrustManager[] trustManagers(InputStream trustStore) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            int i = 0;
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(trustStore)) {
                keyStore.setCertificateEntry("ca" + i++, certificate);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            return tmf.getTrustManagers();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLSocketFactory build(KeyManager[] keyManagers, TrustManager[] trustManagers) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
