// Stand-in for the settings servers, which can't be had here: serves the files of one folder at
// /appManagement/setting/<file> over https on 127.0.0.1:8081 (settings-backup.example,
// settings-third.example, settings-c.example; key in stubs/settings.p12). stubs/hosts points
// those names here; the key is trusted through javax.net.ssl.trustStore.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SettingsServer {
    static final int PORT = 8081;
    static final String PATH = "/appManagement/setting/";

    private final HttpsServer https;

    private SettingsServer(HttpsServer https) {
        this.https = https;
    }

    /** Serves the files of folder until stop(). */
    public static SettingsServer start(Path folder) throws Exception {
        Path root = folder.toAbsolutePath().normalize();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext(PATH, exchange -> serve(exchange, root));
        https.start();
        return new SettingsServer(https);
    }

    public void stop() {
        https.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/settings.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange, Path folder) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(PATH.length())).normalize();
        boolean found = file.startsWith(folder) && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : new byte[0];
        System.out.println("settings stand-in: " + exchange.getRequestURI() + (found ? " 200" : " 404"));
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
