// Stand-in for the app's backend at www.backend.example, a server that can't be had here. It answers
// contacts_json.php from the data file stubs/contacts.json, records each registration that
// insertfcmuser_newscount.php receives (one record per aid, in target/registrations.properties) and answers
// the count of registered devices, and serves the icons of stubs/icons. https on port 443 with the
// self-signed certificate of stubs/backend.p12. Runs in a JVM of its own: java -cp target/classes backend.Backend
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

    static final Path DIR = Paths.get("stubs");
    public static final Path RECORDS = Paths.get("target", "registrations.properties");

    public static void main(String[] args) throws Exception {
        char[] password = "backend".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("backend.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", Backend::handle);
            https.start();
            System.out.println("backend serving www.backend.example on port 443");
        } catch (BindException e) {
            System.out.println("port 443 taken: is the backend running already? " + e.getMessage());
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path icon = DIR.resolve("icons" + path.substring(path.lastIndexOf('/')));
        int status = 200;
        byte[] body;
        if (path.equals("/contacts_json.php")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            body = Files.readAllBytes(DIR.resolve("contacts.json"));
        } else if (path.equals("/insertfcmuser_newscount.php")) {
            // the count goes out behind a byte order mark, as the app expects of its backend
            String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            body = ("\uFEFF" + register(form)).getBytes(UTF_8);
        } else if (path.startsWith("/icons/") && Files.isRegularFile(icon)) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            body = Files.readAllBytes(icon);
        } else {
            status = 404;
            body = "Not found".getBytes(UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static synchronized int register(String form) throws IOException {
        Properties records = records();
        String aid = field(form, "aid");
        records.setProperty(aid == null ? "" : aid, form);
        Files.createDirectories(RECORDS.getParent());
        try (Writer writer = Files.newBufferedWriter(RECORDS, UTF_8)) {
            records.store(writer, "registrations by aid: the form that each device posted last");
        }
        return records.size();
    }

    /** The registrations received, each device's aid to the form it posted last. */
    public static Properties records() throws IOException {
        Properties records = new Properties();
        if (Files.exists(RECORDS)) {
            try (Reader reader = Files.newBufferedReader(RECORDS, UTF_8)) {
                records.load(reader);
            }
        }
        return records;
    }

    /** One field of a posted form, decoded; null when it is missing. */
    public static String field(String form, String name) {
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return URLDecoder.decode(parts[1], UTF_8);
            }
        }
        return null;
    }
}
