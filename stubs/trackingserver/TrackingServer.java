// A small working replacement of GSNTracker's tracking server (the TrackClickInstall logs), which
// can't be reached from here. HTTPS on 127.0.0.1:443; the hosts file beside it points the tracker's
// host names here. It checks each request's sig as GSNTracker makes it, keeps each accepted log and
// answers {"Result":"1"}, or {"Result":"0"} for a bad sig. Tests start and stop it.
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackingServer {
    public static final String CLIENT = "log_directclient.php";
    public static final String STEP = "log_directstep.php";
    public static final String DEBUG = "log_direct_debug.php";

    // each accepted log: its query parameters, its endpoint under "endpoint" and its host under "host"
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<Map<String, String>>();
    private final HttpsServer server;

    public TrackingServer(String keyStorePath, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(keyStorePath);
        try {
            keyStore.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/TrackClickInstall/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String endpoint = path.substring(path.lastIndexOf('/') + 1);
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                boolean accepted = (CLIENT.equals(endpoint) || STEP.equals(endpoint) || DEBUG.equals(endpoint))
                        && expectedSig(endpoint, params).equals(params.get("sig"));
                if (accepted) {
                    params.put("endpoint", endpoint);
                    params.put("host", exchange.getRequestHeaders().getFirst("Host"));
                    logs.add(params);
                }
                byte[] body = ("{\"Result\":\"" + (accepted ? 1 : 0) + "\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    // md5 of partnerid, appname, uniqueid, the last 6 digits of actiontime and actiontype:
    // ALIVE leaves uniqueid out, the debug endpoint partnerid
    static String expectedSig(String endpoint, Map<String, String> params) {
        String time = value(params, "actiontime");
        time = time.substring(Math.max(0, time.length() - 6));
        String type = value(params, "actiontype");
        String source = (DEBUG.equals(endpoint) ? "" : value(params, "partnerid"))
                + value(params, "appname")
                + ("ALIVE".equals(type) ? "" : value(params, "uniqueid"))
                + time + type;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String value(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}
