/*
 * Builds a TLS 1.2 SSLSocketFactory that trusts certificates from a BKS trust store stream. When a
 * PKCS12 key stream is also given, it presents a client key. The first successful result is cached
 * in a static field and returned on every later call, whatever arguments are passed. A failed
 * build is logged and returns null.
 */
package com.selmelin.push.sdk.network.ssl;

import com.selmelin.push.sdk.common.Logger;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TlsSocketFactories {

    /**
     * Shared across all callers. It stays null until a build succeeds, so a failed build is
     * retried on the next call.
     */
    private static SSLSocketFactory	socketFactory	= null;

    /**
     * One-way TLS: no client key store is loaded.
     */
    public static SSLSocketFactory create(final InputStream trustCAInputStream) {
        return createWithKeyStore(trustCAInputStream, null, null);
    }

    public static SSLSocketFactory createWithKeyStore(final InputStream trustCAInputStream,
                                                      final InputStream keyInputStream, final String keyPassword) {
        final String tlsVersion = "TLSv1.2";
        final String keyStoreType = "PKCS12";
        final String keyAlgorithm = "X509";
        // On a cache hit the given streams are neither read nor closed.
        if (socketFactory == null) {
            try {
                Logger.log("Trust KeyStore Type:" + "bks");
                Logger.log("SSLContext Protocol:" + tlsVersion);
                Logger.log("SSLContext KeyStore Type:" + keyStoreType);
                Logger.log("KeyManagerFactory Algorithm:" + keyAlgorithm);

                /**
                 * BKS证书文件输入流转 KeyStore(信任证书库初始化)
                 */
                KeyStore tks = KeyStore.getInstance("bks");
                // The trust store is loaded with a null password. The bks type must come from an
                // installed provider, or getInstance throws.
                tks.load(trustCAInputStream, null);

                /**
                 * 初始化信任证书信息
                 */
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(tks);

                SSLContext sslContext = SSLContext.getInstance(tlsVersion);

                // keyPassword must be non-null here; otherwise toCharArray throws, and the
                // exception is caught and logged, so the call returns null.
                if (keyInputStream != null) {
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    keyStore.load(keyInputStream, keyPassword.toCharArray());
                    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(keyAlgorithm);
                    keyManagerFactory.init(keyStore, keyPassword.toCharArray());
                    sslContext.init(keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(), null);
                } else {
                    // An empty key manager array means no client certificate is offered. The null
                    // random source makes the context use its default.
                    sslContext.init(new KeyManager[0], tmf.getTrustManagers(), null);
                }

                socketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                // Both streams are closed after a build attempt, whether it succeeded or not, so
                // callers must not reuse them.
                try {
                    if (keyInputStream != null){
                        keyInputStream.close();
                    }
                    if (trustCAInputStream != null){
                        trustCAInputStream.close();
                    }

                } catch (Exception exc) {
                    Logger.logException(exc);
                }
            }
        }
        return socketFactory;
    }
}
