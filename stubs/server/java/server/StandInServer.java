// Stand-in for the API servers that the app calls and that can't be had here (get.cities.php,
// get_streets.php, profile.php, get.events.php, the URL shortener, moked_report.php): one HTTPS
// server on this machine's port 443 that answers from data.json beside it and from the request.
// stubs/hosts points the app's hosts at it, and the build's keystore is its certificate and the
// JVM's trust store (pom.xml, surefire's argLine).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    public static final String SHORT_LINK_BASE = "https://short.example/";
    public static HttpsServer server;
    public static JSONObject data;
    /** The moked reports received, each with its id. */
    public static final List<Map<String, String>> reports = new ArrayList<>();
    /** The short links made, each to its long link. */
    public static final Map<String, String> shortLinks = new LinkedHashMap<>();

    /**
     * Starts the server once for the whole JVM. Robolectric loads test code in class loaders of its
     * own, so the server's class is taken from the system class loader.
     */
    public static void start() throws Exception {
        system().getMethod("startOnce").invoke(null);
    }

    /** The reports that the running server holds. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> reports() throws Exception {
        return (List<Map<String, String>>) system().getField("reports").get(null);
    }

    /** The short links that the running server made, each to its long link. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> shortLinks() throws Exception {
        return (Map<String, String>) system().getField("shortLinks").get(null);
    }

    private static Class<?> system() throws ClassNotFoundException {
        return Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
    }

    public static synchronized void startOnce() throws Exception {
        if (server != null) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(body));
        }
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), params, body);
        } catch (JSONException e) {
            answer = null;
        }
        byte[] out = (answer == null ? "{\"error\": \"bad request\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    static JSONObject answer(String path, Map<String, String> params, String body) throws JSONException {
        switch (path) {
            case "/app/get.cities.php":
                return new JSONObject().put("items", data.getJSONArray("cities"));
            case "/api/get_streets.php":
                return new JSONObject().put("streets", data.getJSONArray("streets"));
            case "/api/profile.php":
                return profile(params.get("cellphone"), params.get("secret"));
            case "/app/get.events.php":
                JSONObject event = find("events", "id", params.get("id"));
                return event == null ? new JSONObject().put("status", 0) : new JSONObject().put("item", event);
            case "/urlshortener/v1/url":
                return shorten(new JSONObject(body).getString("longUrl"));
            case "/api/moked_report.php":
                return report(params);
            default:
                return null;
        }
    }

    /** Without a secret: status 1 for a known resident. With one: the resident when it is theirs. */
    static JSONObject profile(String cellphone, String secret) throws JSONException {
        JSONObject resident = find("residents", "cellphone", cellphone);
        if (resident == null || (secret != null && !secret.equals(resident.getString("code")))) {
            return new JSONObject().put("status", 0);
        }
        JSONObject answer = new JSONObject().put("status", 1);
        if (secret != null) {
            answer.put("user", new JSONObject().put("hash", resident.getString("hash"))
                    .put("first_name", resident.getString("first_name"))
                    .put("last_name", resident.getString("last_name")));
        }
        return answer;
    }

    static synchronized JSONObject shorten(String longUrl) throws JSONException {
        String id = SHORT_LINK_BASE + Integer.toString(shortLinks.size() + 1, 36);
        shortLinks.put(id, longUrl);
        return new JSONObject().put("id", id).put("longUrl", longUrl);
    }

    /** Keeps a report whose street is known and whose description is not empty. */
    static synchronized JSONObject report(Map<String, String> params) throws JSONException {
        String description = params.get("description");
        if (find("streets", "id", params.get("mokedStreet2Id")) == null || description == null || description.isEmpty()) {
            return new JSONObject().put("status", 0);
        }
        Map<String, String> report = new HashMap<>(params);
        report.put("id", String.valueOf(reports.size() + 1));
        reports.add(report);
        return new JSONObject().put("status", 1).put("id", report.get("id"));
    }

    static JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
