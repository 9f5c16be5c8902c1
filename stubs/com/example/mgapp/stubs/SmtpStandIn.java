/*
 * The SMTP server of the tests and the local start: subethasmtp (a served package) on the loopback
 * address, offering STARTTLS (required) with the certificate of stubs/smtp-localhost.p12 and AUTH
 * (required) for one user and password. The JVM trusts that certificate through its trust-store
 * properties (see pom.xml), so the app's mail code runs with no check loosened. Messages it accepts
 * are kept in memory as raw MIME bytes.
 */
package com.example.mgapp.stubs;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

public final class SmtpStandIn {
    public static final String KEYSTORE = "stubs/smtp-localhost.p12";
    public static final String KEYSTORE_PASSWORD = "mgapp-smtp";

    /** One accepted message: envelope sender, recipient and the raw MIME bytes. */
    public record Received(String from, String to, byte[] data) {}

    private final SMTPServer server;
    private final List<Received> received = new ArrayList<>();

    private SmtpStandIn(int port, String user, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(KEYSTORE))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = SMTPServer.port(port)
                .bindAddress(InetAddress.getLoopbackAddress())
                .hostName("localhost")
                .enableTLS()
                .requireTLS()
                .startTlsSocketFactory(tls)
                .requireAuth()
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((u, p, context) -> {
                    if (!user.equals(u) || !password.equals(p)) throw new LoginFailedException("Usuario o contraseña incorrectos");
                }))
                .messageHandler((context, from, to, data) -> {
                    synchronized (received) {
                        received.add(new Received(from, to, data));
                    }
                })
                .build();
        server.start();
    }

    /** Starts on [port] (0 = any free port) for the given login. */
    public static SmtpStandIn start(int port, String user, String password) throws Exception {
        return new SmtpStandIn(port, user, password);
    }

    public int port() {
        return server.getPortAllocated();
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        SmtpStandIn smtp = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("SMTP en localhost:" + smtp.port());
    }
}
