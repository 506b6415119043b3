/*
 * Stand-in for the share-settings service at api.dev.share-service.example, which can't be reached
 * from here. It serves HTTPS on 127.0.0.1:443 with the self-signed certificate in keystore.p12.
 * GET /api/share/sharesetting/get?sessionKey=...&APITOKEN=... answers with settings/<APITOKEN>.json;
 * an unknown or missing token is refused with 401. Run from the project root, as root for port 443:
 *     java stubs/ShareSettingService.java
 * Clients resolve the name through stubs/hosts (-Djdk.net.hosts.file) and trust the certificate
 * through -Djavax.net.ssl.trustStore=stubs/keystore.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShareSettingService {

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/share/sharesetting/get", exchange -> {
            String token = param(exchange.getRequestURI().getRawQuery(), "APITOKEN");
            Path file = token != null && token.matches("[A-Za-z0-9_-]+")
                    ? dir.resolve("settings").resolve(token + ".json") : null;
            int status = 401;
            byte[] body = "{\"error\": \"unknown APITOKEN\"}".getBytes(StandardCharsets.UTF_8);
            if (file != null && Files.isRegularFile(file)) {
                status = 200;
                body = Files.readAllBytes(file);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("share-settings stand-in listening on https://127.0.0.1:443");
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
