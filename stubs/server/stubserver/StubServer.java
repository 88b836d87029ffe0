/*
 * Replacement server for the app's backend (stand-in, see README "Stubs"): a small HTTP server on this machine
 * (the JDK's com.sun.net.httpserver) answering the app's api/app/static/www hosts on port 80 and the img hosts'
 * /upload/ on port 9300. API replies are {"success":…,"msg":…,"data":{…}} as nets.PmkerClient reads them.
 * State lives in memory; seed data comes from stubs/seed.json, and the pictures it names from stubs/upload/
 * (copied into the upload folder at start). Each area's endpoints are in their own Api class.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {

    /** An endpoint: returns the reply's data (a JSONObject, or null for none); throws ApiException to refuse. */
    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    /** A raw handler for GET files and other replies without the envelope. */
    public interface RawEndpoint {
        void handle(HttpExchange ex, Req req) throws Exception;
    }

    /** One area's endpoints. */
    public interface Api {
        void register(StubServer server);
    }

    public static final String API_PREFIX = "/pmker";

    private static StubServer instance;

    public final String ip;
    public final Accounts accounts;
    public final JSONObject seed;
    public final File uploadDir;
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, RawEndpoint> rawPrefixes = new HashMap<>();
    private final Map<String, Object> settings = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final AtomicLong uploadSeq = new AtomicLong(1);

    private StubServer(String ip) throws IOException {
        this.ip = ip;
        this.seed = JSON.parseObject(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
        JSONObject s = seed.getJSONObject("settings");
        if (s != null) settings.putAll(s);
        this.uploadDir = Files.createTempDirectory("stub-upload").toFile();
        File[] shipped = new File(seedFile().getParentFile(), "upload").listFiles();
        if (shipped != null) for (File f : shipped) Files.copy(f.toPath(), new File(uploadDir, f.getName()).toPath());
        this.accounts = new Accounts(this);
        for (Api api : new Api[] { new AccountApi(), new ShopApi(), new GameApi(), new FeedApi(),
                new CharityApi(), new SystemApi(), new MineApi() }) {
            api.register(this);
        }
        raw("/upload/", (ex, req) -> {
            File f = new File(uploadDir, ex.getRequestURI().getPath().substring("/upload/".length()));
            if (!f.isFile()) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
            send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
        });
    }

    /** Starts the server once per JVM on the address of setting stub.ip (default 127.0.0.1). */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            StubServer s = new StubServer(System.getProperty("stub.ip", "127.0.0.1"));
            s.listen(80);
            s.listen(9300);
            instance = s;
        }
        return instance;
    }

    public static synchronized StubServer get() {
        return instance;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("replacement server on " + s.ip + ":80 and :9300");
        Thread.currentThread().join();
    }

    static File seedFile() {
        File f = new File(System.getProperty("stub.seed", "stubs/seed.json"));
        return f.isFile() ? f : new File("../stubs/seed.json");
    }

    private void listen(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        servers.add(http);
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        synchronized (StubServer.class) { instance = null; }
    }

    // ---- registration ----

    /** Registers an API path such as "/user/login.do" (under /pmker). */
    public void api(String path, Endpoint e) {
        endpoints.put(API_PREFIX + path, e);
    }

    /** Registers a raw handler for every path starting with the prefix. */
    public void raw(String prefix, RawEndpoint e) {
        rawPrefixes.put(prefix, e);
    }

    // ---- settings (seed.json "settings", changeable by a test) ----

    public Object setting(String name) {
        return settings.get(name);
    }

    public double settingDouble(String name, double dflt) {
        Object v = settings.get(name);
        return v == null ? dflt : Double.parseDouble(v.toString());
    }

    public void setSetting(String name, Object value) {
        settings.put(name, value);
    }

    // ---- uploads ----

    /** Stores an uploaded file and returns its name under /upload/. */
    public String storeUpload(Req.Part part) throws IOException {
        String ext = part.filename != null && part.filename.contains(".")
                ? part.filename.substring(part.filename.lastIndexOf('.')) : ".bin";
        String name = System.currentTimeMillis() + "_" + uploadSeq.getAndIncrement() + ext;
        Files.write(new File(uploadDir, name).toPath(), part.data);
        return name;
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[stub-server] " + line);
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req req = Req.parse(ex, this);
            Endpoint e = endpoints.get(path);
            if (e != null) {
                JSONObject reply = new JSONObject(true);
                try {
                    Object data = e.handle(req);
                    reply.put("success", true);
                    reply.put("msg", "ok");
                    reply.put("data", data == null ? new JSONObject() : data);
                } catch (ApiException refused) {
                    reply.put("success", false);
                    reply.put("msg", refused.getMessage());
                    reply.put("data", refused.data);
                }
                log(path + " " + req.params.keySet() + " -> " + reply.getBooleanValue("success"));
                send(ex, 200, "application/json;charset=UTF-8",
                        JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)
                                .getBytes(StandardCharsets.UTF_8));
                return;
            }
            String best = null;
            for (String p : rawPrefixes.keySet()) {
                if (path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
            }
            if (best != null) {
                rawPrefixes.get(best).handle(ex, req);
                return;
            }
            log("404 " + path);
            send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception err) {
            err.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(err).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Sends a plain HTML page: the title as its heading, then the body's HTML. */
    public static void sendPage(HttpExchange ex, String title, String body) throws IOException {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2>" + body + "</body></html>";
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".json")) return "application/json;charset=UTF-8";
        if (n.endsWith(".html")) return "text/html;charset=UTF-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}
