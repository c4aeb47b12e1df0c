package com.eltator.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK maker's game server: HTTPS on 127.0.0.1:443 (a self-signed certificate
 * made with keytool at start) and HTTP on 127.0.0.1:80; stubs/hosts points every host name of the
 * SDK at it. Each request goes to the Route registered under "do:<value>" (do-API) or its URL
 * path; the answer is computed from the request and written as JSON, with the query's requestid
 * echoed in every JSON object. Knows one game: ELTATOR_APPID / ELTATOR_APPKEY of
 * src/main/AndroidManifest.xml ("1001" / "eltator-demo-key" when absent).
 * Two test JVMs on one machine cannot both hold the ports: run each in its own network
 * namespace (unshare -n) when several run at once.
 */
public final class StubServer {
    private static final String STOP_KEY = "eltator.stub.server.stop";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<String, Route>();
    private static final List<StubRequest> REQUESTS = new CopyOnWriteArrayList<StubRequest>();
    private static final Set<String> DOWN_HOSTS = new CopyOnWriteArraySet<String>();
    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService executor;
    private static String gameId = "1001";
    private static String appKey = "eltator-demo-key";

    private StubServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (https != null) {
            return;
        }
        // a server started by another class loader of this JVM (e.g. another Robolectric sandbox) gives way
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        readGame(new File("src/main/AndroidManifest.xml"));
        registerRoutes();
        try {
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            HttpHandler handler = StubServer::handle;
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", handler);
            https.setExecutor(executor);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", handler);
            http.setExecutor(executor);
            https.start();
            http.start();
        } catch (BindException e) {
            stop();
            throw new IllegalStateException("127.0.0.1:443/80 are taken (another test JVM? run it under unshare -n)", e);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.getProperties().put(STOP_KEY, (Runnable) StubServer::stop);
        log("listening on https://127.0.0.1:443 and http://127.0.0.1:80 for game " + gameId);
    }

    /** The routes of every area; each area adds one line here. */
    private static void registerRoutes() {
        StartupApi.register();
        MiscApi.register();
        LogApi.register();
        LoginApi.register();
        PhoneApi.register();
        PayApi.register();
        AdApi.register();
        CenterApi.register();
        GiftApi.register();
    }

    public static synchronized void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        System.getProperties().remove(STOP_KEY);
    }

    /** Registers the answer for "do:<value>" or a URL path such as "/v2022/pay/create"; returns the one it replaces. */
    public static Route route(String key, Route r) {
        return ROUTES.put(key, r);
    }

    /** Every request that reached the server, oldest first (tests may clear it). */
    public static List<StubRequest> requests() {
        return REQUESTS;
    }

    /** The requests under one route key, oldest first. */
    public static List<StubRequest> requests(String key) {
        List<StubRequest> found = new ArrayList<StubRequest>();
        for (StubRequest r : REQUESTS) {
            if (r.key().equals(key)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Makes every request to the host name fail (HTTP 503, no requestid echo), as a host that is down. */
    public static void hostDown(String host) {
        DOWN_HOSTS.add(host);
    }

    /** Serves the host name again. */
    public static void hostUp(String host) {
        DOWN_HOSTS.remove(host);
    }

    /** Prints a line of the server's log to stdout (SMS codes are read from here). */
    public static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /** The game that the server knows. */
    public static String gameId() {
        return gameId;
    }

    public static String appKey() {
        return appKey;
    }

    /** A v2022 answer: {"error_code":0,"error_message":"","data":data}. */
    public static Map<String, Object> v2(Object data) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("error_code", 0);
        answer.put("error_message", "");
        answer.put("data", data);
        return answer;
    }

    /** A refused v2022 request: {"error_code":code,"error_message":msg}. */
    public static Map<String, Object> v2Error(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("error_code", code);
        answer.put("error_message", msg);
        return answer;
    }

    /** A do-API answer: {"code":0,"msg":"", ...fields} (fields such as "data" go beside code). */
    public static Map<String, Object> v1(Map<String, ?> fields) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("code", 0);
        answer.put("msg", "");
        if (fields != null) {
            answer.putAll(fields);
        }
        return answer;
    }

    /** A refused do-API request: {"code":code,"msg":msg}. */
    public static Map<String, Object> v1Error(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    /** null when the request names the server's game (game_id), else the v2022 refusal. */
    public static Map<String, Object> checkGame(StubRequest r) {
        String id = r.param("game_id");
        if (id == null || id.isEmpty()) {
            return v2Error(1001, "game_id is missing");
        }
        if (!gameId.equals(id)) {
            return v2Error(1002, "unknown game_id " + id);
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        String host = exchange.getRequestHeaders().getFirst("Host");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        StubRequest request = new StubRequest(exchange.getRequestMethod(), scheme,
                host == null ? "" : host.replaceAll(":\\d+$", ""), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), body, exchange.getRequestHeaders());
        REQUESTS.add(request);
        int status = 200;
        Object result;
        Route route = ROUTES.get(request.key());
        boolean down = DOWN_HOSTS.contains(request.host());
        if (down) {
            status = 503;
            result = v2Error(503, request.host() + " is down");
        } else if (route == null) {
            status = 404;
            result = v2Error(404, "no route for " + request.key());
        } else {
            try {
                result = route.handle(request);
            } catch (Exception e) {
                status = 500;
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                log("route " + request.key() + " failed: " + trace);
                result = v2Error(500, String.valueOf(e));
            }
        }
        String text;
        String type = "application/json; charset=utf-8";
        byte[] raw = null;
        if (result instanceof byte[]) {
            raw = (byte[]) result;
            text = "<" + raw.length + " bytes>";
            type = contentType(request.path());
        } else if (result instanceof String && !((String) result).trim().startsWith("{")) {
            text = (String) result;
            type = text.trim().startsWith("[") ? type : "text/html; charset=utf-8";
        } else {
            JsonElement json = result instanceof String ? JsonParser.parseString((String) result) : GSON.toJsonTree(result);
            String requestId = StubRequest.parse(exchange.getRequestURI().getRawQuery()).get("requestid");
            if (!down && json.isJsonObject() && requestId != null && !((JsonObject) json).has("requestid")) {
                ((JsonObject) json).addProperty("requestid", requestId);
            }
            text = GSON.toJson(json);
        }
        request.answered(status, text);
        String line = request + " -> " + status + " " + text;
        log(line.length() > 4000 ? line.substring(0, 4000) + "... (" + line.length() + " chars)" : line);
        byte[] bytes = raw != null ? raw : text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".mp4")) {
            return "video/mp4";
        } else if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads the game's id and key from the manifest's meta-data, when it names them. */
    private static void readGame(File manifest) {
        try {
            String xml = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
            String id = metaData(xml, "ELTATOR_APPID");
            String key = metaData(xml, "ELTATOR_APPKEY");
            if (id != null) {
                gameId = id;
            }
            if (key != null) {
                appKey = key;
            }
        } catch (IOException e) {
            log("no manifest at " + manifest.getAbsolutePath() + "; game " + gameId);
        }
    }

    private static String metaData(String xml, String name) {
        Matcher m = Pattern.compile("<meta-data[^>]*android:name=\"" + name + "\"[^>]*android:value=\"([^\"]*)\"").matcher(xml);
        if (m.find()) {
            return m.group(1);
        }
        m = Pattern.compile("<meta-data[^>]*android:value=\"([^\"]*)\"[^>]*android:name=\"" + name + "\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** A TLS context with a fresh self-signed certificate for the SDK's host names (keytool). */
    private static SSLContext sslContext() throws Exception {
        File dir = Files.createTempDirectory("stub-server").toFile();
        File store = new File(dir, "stub.p12");
        char[] password = "stubpass".toCharArray();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=sdkapi.gamehost.example",
                "-ext", "SAN=dns:sdkapi.gamehost.example,dns:sdkapi.example,dns:sdklogapi.example,dns:www.gamesdk.example,"
                + "dns:www.game-portal.example,dns:m.game-portal.example,ip:127.0.0.1",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stubpass", "-keypass", "stubpass")
                .redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        store.delete();
        dir.delete();
        return context;
    }
}
