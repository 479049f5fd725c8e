package com.dradenia.livecloud_security;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A CA, a server certificate for the given names and a client certificate, made at run time in a
 * temp folder, in the forms their readers take: PEM for mosquitto and cerPath, BKS for derPath,
 * PKCS12 for p12Path, an SSLContext for the server stand-in.
 */
public class Certificates {
    public static final String PASSWORD = "secret";
    public final Path dir = Files.createTempDirectory("certs");
    public final String caPem = dir.resolve("ca.pem").toString();
    public final String caBks = dir.resolve("ca.bks").toString();
    public final String clientP12 = dir.resolve("client.p12").toString();
    private final KeyPair caKey = keyPair();
    private final X509Certificate ca = issue("ca", caKey, null, true);
    private final KeyPair serverKey = keyPair();
    private final X509Certificate server;

    public Certificates(String... serverNames) throws Exception {
        server = issue("server", serverKey, ca, false, serverNames);
        pem(caPem, "CERTIFICATE", ca.getEncoded());
        pem(dir.resolve("server.pem").toString(), "CERTIFICATE", server.getEncoded());
        pem(dir.resolve("server.key").toString(), "PRIVATE KEY", serverKey.getPrivate().getEncoded());
        KeyStore bks = KeyStore.getInstance("BKS");
        bks.load(null, null);
        bks.setCertificateEntry("ca", ca);
        store(bks, caBks);
        KeyPair clientKey = keyPair();
        store(keyStore(clientKey.getPrivate(), issue("client", clientKey, ca, false)), clientP12);
    }

    /** TLS for the server stand-in: its certificate, and trust in the CA for client certificates. */
    public SSLContext serverContext() throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore(serverKey.getPrivate(), server), PASSWORD.toCharArray());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", ca);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(trusted);
        // The first provider, Conscrypt under Robolectric (whose sandbox SunJSSE fails to start in).
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** Starts mosquitto with a TLS listener on a free loopback port; returns the port. */
    public int startBroker(boolean requireCertificate) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path conf = dir.resolve("mosquitto.conf");
        Files.writeString(conf, "user root\nallow_anonymous true\nlistener " + port + " 127.0.0.1\n"
                + "cafile " + caPem + "\ncertfile " + dir.resolve("server.pem") + "\nkeyfile " + dir.resolve("server.key") + "\n"
                + "require_certificate " + requireCertificate + "\n");
        broker = new ProcessBuilder(Files.exists(Path.of("/usr/sbin/mosquitto")) ? "/usr/sbin/mosquitto" : "mosquitto", "-c", conf.toString()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("mosquitto.log").toFile()).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port));
                return port;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("mosquitto did not start: " + Files.readString(dir.resolve("mosquitto.log")));
    }

    public void stopBroker() {
        broker.destroy();
    }

    private Process broker;

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    private X509Certificate issue(String name, KeyPair key, X509Certificate issuer, boolean isCa, String... altNames) throws Exception {
        X500Name subject = new X500Name("CN=" + name);
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                issuer == null ? subject : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()),
                BigInteger.valueOf(now).shiftLeft(8).add(BigInteger.valueOf(name.hashCode() & 0xff)),
                new Date(now - 3_600_000), new Date(now + 86_400_000), subject, key.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        if (altNames.length > 0) {
            GeneralName[] names = new GeneralName[altNames.length];
            for (int i = 0; i < altNames.length; i++) {
                names[i] = new GeneralName(altNames[i].matches("[0-9.]+") ? GeneralName.iPAddress : GeneralName.dNSName, altNames[i]);
            }
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        }
        PrivateKey signer = issuer == null ? key.getPrivate() : caKey.getPrivate();
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer)));
    }

    private KeyStore keyStore(PrivateKey key, X509Certificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("key", key, PASSWORD.toCharArray(), new Certificate[]{certificate, ca});
        return store;
    }

    private static void store(KeyStore store, String file) throws Exception {
        try (OutputStream out = Files.newOutputStream(Path.of(file))) {
            store.store(out, PASSWORD.toCharArray());
        }
    }

    private static void pem(String file, String type, byte[] der) throws Exception {
        Files.writeString(Path.of(file), "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der) + "\n-----END " + type + "-----\n");
    }
}
