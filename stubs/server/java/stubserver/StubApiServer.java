// Stand-in for the display service's API (https://api.display-service.example/v1/...), the server
// that commands screens and that ApiClient calls; it can't be had here. This server runs on
// 127.0.0.1, serves what a data folder holds (screens.json, configurations/<screenId>.json,
// media/<entryId>.<ext>, channels/<title>.json, any file under files/) and keeps what is posted.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubApiServer {

    private static final DateTimeFormatter EXPIRES_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final Queue<String> requestPaths = new ConcurrentLinkedQueue<>();

    private StubApiServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on the data folder; port 0 takes any free port. */
    public static StubApiServer start(File dataDir, int port) throws IOException {
        StubApiServer stub = new StubApiServer(dataDir, port);
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The push token last posted for the screen, null when none was posted or it was cleared. */
    public String pushToken(String screenId) {
        return pushTokens.get(screenId);
    }

    /** Requests so far whose path below /v1/ starts with the prefix ("/v1/" before it is optional). */
    public int requestCount(String pathPrefix) {
        String prefix = relative(pathPrefix);
        int count = 0;
        for (String path : requestPaths) {
            if (path.startsWith(prefix)) count++;
        }
        return count;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static String relative(String path) {
        if (path.startsWith("/")) path = path.substring(1);
        return path.startsWith("v1/") ? path.substring(3) : path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String path = relative(rawPath);
            requestPaths.add(path);
            String[] parts = path.split("/");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = URLDecoder.decode(parts[i], "UTF-8");
            }
            boolean get = "GET".equals(exchange.getRequestMethod());

            if (!rawPath.startsWith("/v1/")) {
                send(exchange, 404, error("not found"));
            } else if (get && parts.length >= 2 && parts[0].equals("files")) {
                sendFile(exchange, new File(dataDir, String.join("/", Arrays.copyOfRange(parts, 1, parts.length))));
            } else if (get && parts.length == 3 && parts[0].equals("screens") && parts[1].equals("authenticate")) {
                JSONObject screen = findScreen("code", parts[2]);
                if (screen == null) {
                    send(exchange, 404, error("unknown code"));
                } else {
                    send(exchange, 200, new JSONObject().put("id", screen.getString("id"))
                            .put("api_key", screen.getString("api_key")).toString());
                }
            } else {
                handleWithKey(exchange, parts, get);
            }
        } catch (JSONException e) {
            send(exchange, 500, error(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    /** Endpoints that need the screen's api key as a Bearer token. */
    private void handleWithKey(HttpExchange exchange, String[] parts, boolean get) throws IOException, JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject screen = authorization != null && authorization.startsWith("Bearer ")
                ? findScreen("api_key", authorization.substring("Bearer ".length())) : null;
        if (screen == null) {
            send(exchange, 401, error("wrong or missing key"));
            return;
        }
        String screenId = screen.getString("id");

        if (parts.length == 3 && parts[0].equals("screens") && !parts[1].equals(screenId)) {
            send(exchange, 401, error("key of another screen"));
        } else if (get && parts.length == 3 && parts[0].equals("screens") && parts[2].equals("configuration")) {
            sendFile(exchange, new File(dataDir, "configurations/" + screenId + ".json"));
        } else if (get && parts.length == 3 && parts[0].equals("loop_items") && parts[2].equals("serve")) {
            sendFile(exchange, findMedia(parts[1]));
        } else if (get && parts.length == 3 && parts[0].equals("channels") && parts[2].equals("published_content")) {
            sendFile(exchange, new File(dataDir, "channels/" + parts[1] + ".json"));
        } else if (get && parts.length == 3 && parts[0].equals("power_bi_reports") && parts[2].equals("embed_token")) {
            String expiresAt = ZonedDateTime.now(ZoneOffset.UTC).plusHours(1).format(EXPIRES_FORMAT);
            send(exchange, 200, new JSONObject().put("token", UUID.randomUUID().toString())
                    .put("expires_at", expiresAt).toString());
        } else if ("POST".equals(exchange.getRequestMethod()) && parts.length == 3
                && parts[0].equals("screens") && parts[2].equals("push_token")) {
            String token = formField(exchange, "token");
            if (token == null || token.isEmpty()) {
                pushTokens.remove(screenId);
            } else {
                pushTokens.put(screenId, token);
            }
            send(exchange, 200, new JSONObject().put("id", screenId)
                    .put("push_token", token == null || token.isEmpty() ? JSONObject.NULL : token).toString());
        } else {
            send(exchange, 404, error("not found"));
        }
    }

    private JSONObject findScreen(String key, String value) throws IOException, JSONException {
        JSONArray screens = new JSONObject(readText(new File(dataDir, "screens.json"))).getJSONArray("screens");
        for (int i = 0; i < screens.length(); i++) {
            JSONObject screen = screens.getJSONObject(i);
            if (value.equals(screen.optString(key, null))) return screen;
        }
        return null;
    }

    /** The file in media/ whose name before the dot is the entry id, null when none. */
    private File findMedia(String entryId) {
        File[] files = new File(dataDir, "media").listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                int dot = name.indexOf('.');
                if (file.isFile() && (dot < 0 ? name : name.substring(0, dot)).equals(entryId)) return file;
            }
        }
        return null;
    }

    /** Sends a file of the data folder (404 when missing or outside it); .json files get {{BASE}} replaced. */
    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getPath() + File.separator)) {
            send(exchange, 404, error("not found"));
        } else if (file.getName().endsWith(".json")) {
            send(exchange, 200, readText(file).replace("{{BASE}}", baseUrl()));
        } else {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    /** Reads one field of a multipart/form-data or application/x-www-form-urlencoded body. */
    private static String formField(HttpExchange exchange, String name) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        if (contentType == null) return null;
        if (contentType.startsWith("multipart/form-data")) {
            int at = contentType.indexOf("boundary=");
            if (at < 0) return null;
            String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
            for (String part : body.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                if (headers.contains("name=\"" + name + "\"")) {
                    String value = part.substring(split + 4);
                    if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                    return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            }
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (URLDecoder.decode(keyValue[0], "UTF-8").equals(name)) {
                    return keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
                }
            }
        }
        return null;
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs standalone: args = [dataDir (default stubs/data)] [port (default 8080)]. */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        StubApiServer stub = start(dir, port);
        System.out.println("Stub API server on " + stub.baseUrl() + " serving " + dir.getAbsolutePath());
    }
}
