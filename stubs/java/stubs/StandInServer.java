// The local stand-in server for the hosts that the code names and that can't be had here: the
// cross-promo API (www.promo-api.example and its stage), Twitter's API (api.twitter.com), Facebook's Graph
// (graph.facebook.com) and the stats server (stats.example). stubs/hosts points those names at
// 127.0.0.1, where this listens on ports 80 and 443 (with target/stubs.jks, made by the build).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static boolean started;
    /** Per device id: the packages visited, the metadata persisted, the campaign of its retention. */
    public static final Map<String, Set<String>> visits = new HashMap<>();
    public static final Map<String, Map<String, String>> metadata = new HashMap<>();
    public static final Map<String, String> retention = new HashMap<>();
    /**
     * The statuses posted, as "account key: status", with " +image" when an image came with it,
     * and the tracker event names, oldest first.
     */
    public static final List<String> statuses = new ArrayList<>();
    public static final List<String> tracked = new ArrayList<>();

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            KeyStore keys = KeyStore.getInstance("JKS");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stubs.jks"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StandInServer::handle);
                server.start();
            }
            started = true;
        } catch (BindException e) {
            started = true; // another class loader of this JVM already serves
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            } else if (contentType.startsWith("multipart/form-data")) {
                params.putAll(multipart(body, contentType.replaceAll(".*boundary=", "")));
            }
            int status = 200;
            Object answer;
            synchronized (StandInServer.class) {
                switch (host) {
                    case "www.promo-api.example":
                    case "www.stage.promo-api.example":
                        answer = promo(path, params);
                        break;
                    case "api.twitter.com":
                        // The account is found from the oauth_token in the Authorization header
                        // alone, with no check of the signature, nonce or timestamp, while
                        // Twitter's API answers 401 to a request whose OAuth signature does not
                        // verify.
                        Accounts.Account account = Accounts.byToken(oauthToken(exchange.getRequestHeaders().getFirst("Authorization")));
                        answer = account == null ? null : twitter(path, params, account);
                        status = account == null ? 401 : answer == null ? 404 : 200;
                        break;
                    case "graph.facebook.com":
                        // A missing or unknown access_token gives 404 here, while Graph answers
                        // 400 with an OAuthException error.
                        answer = graph(path, Accounts.byToken(params.get("access_token")));
                        status = answer == null ? 404 : 200;
                        break;
                    case "stats.example":
                        tracked.add(params.get("name"));
                        answer = new JSONObject();
                        break;
                    default:
                        answer = null;
                        status = 404;
                }
            }
            // Every failure gets the body {"error":"not found"}, while Twitter answers with an
            // errors array of code and message, and Graph with an error object of message, type
            // and code.
            byte[] out = String.valueOf(answer == null ? new JSONObject().put("error", "not found") : answer)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Object promo(String path, Map<String, String> params) throws Exception {
        String device = params.get("device-id");
        if (!visits.containsKey(device)) {
            visits.put(device, new HashSet<String>());
        }
        switch (path) {
            case "/api/cross-promo/write":
                visits.get(device).add(params.get("target-package"));
                return promoted(device, params.get("package"));
            case "/api/cross-promo/reset":
                visits.get(device).clear();
                return promoted(device, params.get("package"));
            case "/api/cross-promo/read":
                return promoted(device, params.get("package"));
            case "/api/cross-promo/persist-metadata":
                if (!metadata.containsKey(device)) {
                    metadata.put(device, new HashMap<String, String>());
                }
                metadata.get(device).put(params.get("name"), params.get("value"));
                return ok(null);
            case "/api/retention":
                retention.put(device, params.get("campaign"));
                return ok(null);
            default:
                return null;
        }
    }

    /**
     * The promoted apps but the asking one, each visited one without its badge, and the badges'
     * total: what read answers, and write and reset after their change (the SDK reads their answer
     * as the list).
     */
    private static JSONObject promoted(String device, String asking) throws Exception {
        JSONArray apps = new JSONArray(read("/promo-apps.json"));
        JSONArray items = new JSONArray();
        int masterBadge = 0;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("package").equals(asking)) {
                continue;
            }
            if (visits.get(device).contains(app.getString("package"))) {
                app.put("badge", 0);
            }
            masterBadge += app.getInt("badge");
            items.put(app);
        }
        return ok(new JSONObject().put("items", items).put("masterBadge", masterBadge));
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("success", true);
        return data == null ? answer : answer.put("data", data);
    }

    private static Object twitter(String path, Map<String, String> params, Accounts.Account account) throws Exception {
        switch (path) {
            case "/1.1/account/verify_credentials.json":
                // Only these four fields are returned, while Twitter's verify_credentials returns
                // a full user object.
                return new JSONObject().put("id", Long.parseLong(account.id)).put("name", account.name)
                        .put("screen_name", account.key)
                        .put("profile_image_url", "https://api.twitter.com/profile_images/" + account.id + "/" + account.key + "_normal.png");
            case "/1.1/statuses/update.json":
            case "/1.1/statuses/update_with_media.json":
                statuses.add(account.key + ": " + params.get("status") + (params.containsKey("media[]") ? " +image" : ""));
                // The status id is the count of statuses posted so far, 1 for the first, and the
                // answer carries only id and text, while Twitter returns a full tweet object with
                // an id of its own.
                return new JSONObject().put("id", statuses.size()).put("text", params.get("status"));
            default:
                return null;
        }
    }

    private static Object graph(String path, Accounts.Account account) throws Exception {
        if (account == null || !path.matches("(/v\\d+\\.\\d+)?/me")) {
            return null;
        }
        return new JSONObject().put("id", account.id).put("name", account.name);
    }

    private static String oauthToken(String authorization) {
        Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(authorization));
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                } catch (IllegalArgumentException e) {
                    // not form data after all (a compressed body): no parameters
                }
            }
        }
        return params;
    }

    /** The multipart parts by name: text parts as text, file parts as their size in bytes. */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String value = part.substring(split + 4, part.length() - 2);
            parts.put(name.group(1), part.substring(0, split).contains("filename=")
                    ? String.valueOf(value.length()) : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static String read(String resource) {
        return new Scanner(StandInServer.class.getResourceAsStream(resource), "UTF-8").useDelimiter("\\A").next();
    }
}
